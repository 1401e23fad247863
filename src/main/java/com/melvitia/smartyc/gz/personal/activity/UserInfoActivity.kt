/*
 * Lets the user change their nickname and avatar and sends the change through UserInfoViewModel.
 * Tapping the avatar opens a dialog that either starts the camera, writing to a file under
 * DCIM/Camera, or opens an image picker. onActivityResult shows the picked or captured image and
 * stores its bytes, Base64-encoded, in the shared modifyInfoRequest. The save button writes the
 * current nickname into that same request and submits it, so an avatar picked before saving is
 * sent along with the nickname. A successful result updates LoginLiveData, and outputImagePath
 * goes through onSaveInstanceState and onCreate so the camera result can still find its file.
 */
package com.melvitia.smartyc.gz.personal.activity

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.ext.hidePhone
import com.melvitia.smartyc.corelib.ext.successToast
import com.melvitia.smartyc.corelib.ext.toPath
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.bean.LoginResult
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.personal.bean.ModifyInfoRequest
import com.melvitia.smartyc.gz.personal.bean.ModifyInfoResult
import com.melvitia.smartyc.gz.personal.model.UserInfoViewModel
import com.melvitia.smartyc.gz.personal.repository.IUserInfoRepository
import com.melvitia.smartyc.gz.personal.repository.UserInfoRepository
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.concurrent.TimeUnit

class UserInfoActivity : BaseActivity() {

  /**
   * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
   */
  companion object {
    const val IMAGE_CHOOSER_REQUEST_CODE = 0
    const val CAMERA_REQUEST_CODE = 1
  }

  /**
   * Starts as null and is created by whichever comes first, an image pick or a save. After that
   * the same object is reused, so the avatar and the nickname build up in one request.
   */
  private var modifyInfoRequest: ModifyInfoRequest? = null
  /**
   * Set just before the camera is launched and read back in onActivityResult.
   */
  var outputImagePath: File? = null

  /**
   * Built on first use, with a factory that binds IUserInfoRepository to a new UserInfoRepository.
   */
  private val userInfoViewModel: UserInfoViewModel by lazy {
    ViewModelProviders.of(
        this,
        RepositoryModelFactory(
            IUserInfoRepository::class.java,
            UserInfoRepository()
        )
    ).get(UserInfoViewModel::class.java)
  }

  /**
   * Read from LoginLiveData once, on first access. When it is null, the fields below show empty
   * text.
   */
  private val loginResult: LoginResult? by lazy {
    LoginLiveData.value
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_user_info)
    // The camera's file, kept while the camera app is in front and this screen is recreated.
    outputImagePath = savedInstanceState?.getString("output_image_path")?.let { File(it) }
    title = getString(R.string.my_info)

    // throttleFirst drops taps that come within a second of the last one, so a double tap opens
    // only one dialog.
    addToCompositeDisposable(
        RxView.clicks(findViewById<View>(R.id.head_image_view))
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
              AlertDialog.Builder(this)
                  .setTitle("图片选择")
                  .setItems(arrayOf("拍照", "图库")) { _, which ->
                    when (which) {
                      // Index 0 is the first dialog item, take photo. The camera is started only
                      // when `granted` is true; a refusal does nothing.
                      0 -> {
                        RxPermissions(this).request(
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                            .subscribe { granted ->
                              if (granted) {
                                val openCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                // The file name comes from the current time in milliseconds, so
                                // each capture gets its own file.
                                val outputImagePath = File(
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                        .toString() + "/Camera/", "${System.currentTimeMillis()}.jpg"
                                )
                                this.outputImagePath = outputImagePath
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                  openCamera.putExtra(
                                      MediaStore.EXTRA_OUTPUT,
                                      Uri.fromFile(outputImagePath)
                                  )
                                } else {
                                  val contentValues = ContentValues(1)
                                  contentValues.put(
                                      MediaStore.Images.Media.DATA,
                                      outputImagePath.absolutePath
                                  )
                                  val uri: Uri? =
                                      application.contentResolver.insert(
                                          MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                          contentValues
                                      )
                                  openCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                }
                                startActivityForResult(
                                    openCamera,
                                    CAMERA_REQUEST_CODE
                                )
                              }
                            }
                      }
                      // Index 1 is the gallery item. It needs only the storage permission.
                      1 -> {
                        RxPermissions(this)
                            .request(
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            .subscribe {
                              if (it) {
                                val openAlbum: Intent = Intent(Intent.ACTION_GET_CONTENT)
                                openAlbum.addCategory(Intent.CATEGORY_OPENABLE)
                                openAlbum.type = "image/*"
                                startActivityForResult(
                                    Intent.createChooser(
                                        openAlbum,
                                        "Image Chooser"
                                    ), IMAGE_CHOOSER_REQUEST_CODE
                                )
                              }
                            }
                      }
                    }

                  }
                  .show()
            }
    )

    // The URL is Setting.baseUrl followed by "assets" and headPortrait. For example, a
    // headPortrait of "/a.png" loads "<baseUrl>assets/a.png". The placeholder shows while the
    // image loads.
    GlideApp.with(this)
        .load("${Setting.baseUrl}assets${loginResult?.headPortrait}")
        .placeholder(R.drawable.wode_tx_moren)
        .circleCrop()
        .into(findViewById(R.id.head_image_view))
    findViewById<EditText>(R.id.nick_name_text_view).setText(loginResult?.nickname ?: "")
    // hidePhone masks the account name before it is shown.
    findViewById<TextView>(R.id.account_text_view).text = (loginResult?.username
        ?: "").hidePhone()
    val saveTextView = findViewById<TextView>(R.id.save_text_view)
    addToCompositeDisposable(
        RxView.clicks(saveTextView)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
              // The nickname is always taken from the edit text at the moment save is tapped. An
              // avatar already stored in the request is kept.
              if (modifyInfoRequest == null) {
                modifyInfoRequest =
                    ModifyInfoRequest(nickname = findViewById<EditText>(R.id.nick_name_text_view).text.toString())
              } else {
                modifyInfoRequest?.nickname =
                    findViewById<EditText>(R.id.nick_name_text_view).text.toString()
              }
              // After the branch above the request is never null, so each tap submits it.
              modifyInfoRequest?.let { userInfoViewModel.modifyUserInfo(it) }
            }
    )

    userInfoViewModel.modifyInfoData.observe(
        this,
        object : ProgressStatusObserver<ModifyInfoResult>(
            false,
            getString(R.string.saving)
        ) {
          override fun onChanged(t: ModifyInfoResult?) {
            // A null result changes nothing and shows no toast.
            t?.let {
              // The new nickname is read again from the edit text, not from the result. Only the
              // avatar path comes from the server's reply.
              LoginLiveData.nickname = findViewById<EditText>(R.id.nick_name_text_view).text.toString()
              LoginLiveData.headPic = t.headPortrait ?: ""
              LoginLiveData.value?.let {loginResult ->
                loginResult.nickname = findViewById<EditText>(R.id.nick_name_text_view).text.toString()
                loginResult.headPortrait = t.headPortrait ?: ""
                // The JSON copy is refreshed before postValue, so the stored JSON matches what
                // observers receive.
                LoginLiveData.loginResultJson = Gson().toJson(loginResult)
                LoginLiveData.postValue(loginResult)
              }
              "修改成功".successToast()
            }
          }
        }
    )
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Without this, recreating the activity while the camera app is open would lose the target
    // file, and the camera result would be ignored.
    outputImagePath?.let { outState.putString("output_image_path", it.path) }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      IMAGE_CHOOSER_REQUEST_CODE -> {
        if (resultCode == Activity.RESULT_OK && data != null) {
          // The returned Uri is turned into a file path with toPath so the image can be read as a
          // File.
          val file = File(data.data.toPath(this))
          GlideApp.with(this).load(file).circleCrop()
              .into(findViewById(R.id.head_image_view))
          // The buffer is sized to the file length and filled by one read call.
          val bytes = ByteArray(file.length().toInt())
          file.inputStream().use {
            it.read(bytes)
          }
          if (modifyInfoRequest == null) {
            modifyInfoRequest =
                ModifyInfoRequest(headPortraitBase64 = Base64.encodeToString(bytes, Base64.DEFAULT))
          } else {
            modifyInfoRequest?.headPortraitBase64 = Base64.encodeToString(bytes, Base64.DEFAULT)
          }
        }
      }
      CAMERA_REQUEST_CODE -> {
        // outputImagePath is null if no capture was started in this instance or its saved state.
        // In that case the result is skipped.
        if (resultCode == Activity.RESULT_OK && outputImagePath != null) {
          GlideApp.with(this).load(outputImagePath!!).circleCrop()
              .into(findViewById(R.id.head_image_view))
          val bytes = ByteArray(outputImagePath!!.length().toInt())
          outputImagePath!!.inputStream().use {
            it.read(bytes)
          }
          if (modifyInfoRequest == null) {
            modifyInfoRequest =
                ModifyInfoRequest(headPortraitBase64 = Base64.encodeToString(bytes, Base64.DEFAULT))
          } else {
            modifyInfoRequest?.headPortraitBase64 = Base64.encodeToString(bytes, Base64.DEFAULT)
          }
        }
      }
    }
  }

}
