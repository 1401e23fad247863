/*
 * Tests the message boards: paging, the anonymous board, the user's own notes, comment previews,
 * likes with rollback, the detail page and publishing. Seeded notes and comments sit in the server
 * tables forumNotes and forumComments, and some tests add rows or remove one so that the next
 * request fails. Lists are read as RecyclerLayout items inside MessageBoardListFragment pages,
 * found by tag. Each read waits with waitFor for the expected size or state, because both loads
 * and likes are asynchronous. After a like, the test checks the shown count, the item model and
 * the stored thumbs array.
 */
package com.melvitia.smartyc.zw

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.*
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.dragUp
import com.melvitia.smartyc.corelib.shownDialog
import com.melvitia.smartyc.corelib.waitFor
import com.melvitia.smartyc.zw.message_board.*
import com.melvitia.smartyc.zw.message_board.data.TucaoMessage
import com.melvitia.smartyc.zw.verified.activity.VerifiedActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.time.Duration

class MessageBoardTest : ZwTestBase() {

    /**
     * Searches top-level fragments and their child fragments one level down, matching the tag and
     * requiring an inflated view.
     */
    private fun fragment(a: FragmentActivity, tag: String) = waitFor {
        a.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
                .firstOrNull { it is MessageBoardListFragment && it.tag == tag && it.view != null } as MessageBoardListFragment?
    }!!

    private fun list(a: FragmentActivity, tag: String): RecyclerLayout = fragment(a, tag).view!!.findViewById(R.id.recyclelayout)

    /**
     * Waits for exactly size items, then maps them to their numeric ids.
     */
    private fun ids(l: RecyclerLayout, size: Int) = waitFor { l.items.takeIf { it.size == size } }!!.map { (it as TucaoMessage).id!!.toInt() }

    private fun note(l: RecyclerLayout, i: Int) = l.items[i] as TucaoMessage

    private fun rowOf(l: RecyclerView, i: Int): View = waitFor { l.findViewHolderForAdapterPosition(i)?.itemView }!!

    private fun shownCount(l: RecyclerLayout, i: Int) = rowOf(l.recycleView, i).findViewById<TextView>(R.id.tv_tucao_dianzan_num).text.toString()

    private fun like(l: RecyclerLayout, i: Int) = rowOf(l.recycleView, i).findViewById<View>(R.id.iv_tucao_dianzan).performClick()

    /**
     * Polls the stored record until its thumbs array has n entries. The !! fails if the record is
     * gone.
     */
    private fun thumbs(table: String, id: String, n: Int) = waitFor { server.find(table, "id", id)!!.getAsJsonArray("thumbs").takeIf { it.size() == n } }!!

    @Test
    fun boardsPageByAfterIdAndTheAnonymousOneHidesNames() {
        login()
        // Adds notes 6 to 30 with datetime equal to id and type 0, as real-name notes are stored.
        for (id in 6..30) server.table("forumNotes").add(Gson().fromJson("{\"id\": $id, \"type\": 0, \"userId\": \"2\", \"name\": \"张三丰\", " +
                "\"status\": 1, \"content\": \"留言$id\", \"datetime\": $id, \"images\": [], \"thumbs\": []}", JsonObject::class.java))
        val a = start(MessageBoardActivity::class.java)
        val real = list(a, "shiming")
        // The first page holds 20 notes, 30 down to 11. dragUp loads the page after the last id,
        // which adds 10 down to 6 plus the seeded notes 3 and 1, for 27 in total.
        assertEquals((30 downTo 11).toList(), ids(real, 20))
        dragUp(real)
        assertEquals((30 downTo 6).toList() + listOf(3, 1), ids(real, 27))

        a.findViewById<View>(R.id.tv_nimingtucao).performClick()
        val anonymous = list(a, "niming")
        assertEquals(listOf(4), ids(anonymous, 1))
        // The anonymous board lists note 4 and shows "匿名" in place of the poster's name.
        assertEquals("匿名", rowOf(anonymous.recycleView, 0).findViewById<TextView>(R.id.tv_tucao_name).text.toString())
    }

    @Test
    fun myPublishedAndParticipatedNotes() {
        login()
        // Recreated (as on a rotation), the boards keep one list each.
        val a = Robolectric.buildActivity(MessageBoardActivity::class.java).setup().recreate().get()
        // A count of 1 shows that recreate did not add a second board next to the restored one.
        assertEquals(1, a.supportFragmentManager.fragments.count { it is MessageBoardFragment })
        a.findViewById<View>(R.id.iv_wo).performClick()
        // This entry exists only after the iv_wo click, so it is polled.
        waitFor { a.findViewById<View>(R.id.rl_shiming_item_wofafude) }!!.performClick()
        val mine = start(MessageBoard2Activity::class.java, started(MessageBoard2Activity::class.java))
        val real = list(mine, MessageBoard2Activity.shimingAndwofabudeTag)
        assertEquals(listOf(2), ids(real, 1))
        assertEquals("待审核", rowOf(real.recycleView, 0).findViewById<TextView>(R.id.tv_status).text.toString())
        mine.findViewById<View>(R.id.tv_nimingtucao).performClick()
        val anonymous = list(mine, MessageBoard2Activity.nimingAndwofabudeTag)
        assertEquals(listOf(5), ids(anonymous, 1))
        assertEquals("未通过", rowOf(anonymous.recycleView, 0).findViewById<TextView>(R.id.tv_status).text.toString())

        val joined = Robolectric.buildActivity(MessageBoard2Activity::class.java,
                Intent().putExtra(MessageBoard2Activity.messageboardtag, MessageBoard2Activity.nimingAndwocanyudeTag)).setup().recreate().get()
        assertEquals(listOf(4), ids(list(joined, MessageBoard2Activity.nimingAndwocanyudeTag), 1))
        assertEquals(1, joined.supportFragmentManager.fragments.count { it is MessageBoardListFragment })
    }

    @Test
    fun aReusedRowShowsOnlyTheCommentsOfItsNewNote() {
        login()
        // Adds comment 11 to note 1 and comment 12 to note 3.
        for ((id, noteId) in listOf(11 to 1, 12 to 3)) server.table("forumComments").add(Gson().fromJson("{\"id\": $id, \"noteId\": $noteId, " +
                "\"userId\": \"2\", \"name\": \"张三丰\", \"content\": \"评论$id\", \"datetime\": $id, \"thumbs\": []}", JsonObject::class.java))
        val board = fragment(start(MessageBoardActivity::class.java), "shiming")
        val real = list(board.activity!!, "shiming")
        assertEquals(listOf(3, 1), ids(real, 2))
        // Position 1 holds note 1, and all three of its comment previews are visible.
        val row = waitFor { real.recycleView.findViewHolderForAdapterPosition(1) }!!
        val previews = listOf(R.id.rl_pinglun1, R.id.rl_pinglun2, R.id.rl_pinglun3)
        assertEquals(List(3) { View.VISIBLE }, previews.map { row.itemView.findViewById<View>(it).visibility })
        // the row of note 1 (three comments) bound again, to note 3 (one comment)
        (real.recycleView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(row, 0)
        // Rebinding must hide the previews the new note lacks. Otherwise note 1's second and third
        // comments would stay on screen.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), previews.map { row.itemView.findViewById<View>(it).visibility })
    }

    @Test
    fun likeTogglesOnTheServerAndAFailedOneRollsBackOnlyItsRow() {
        login()
        val board = fragment(start(MessageBoardActivity::class.java), "shiming")
        val real = list(board.activity!!, "shiming")
        assertEquals(listOf(3, 1), ids(real, 2))
        like(real, 0)
        // The count updates at once, before the server stores the thumb.
        assertEquals("1", shownCount(real, 0))
        thumbs("forumNotes", "3", 1)
        // Waits until dianzanItem is null again before the next click.
        waitFor { board.tucaoItemView.takeIf { it.dianzanItem == null } }!!
        like(real, 0)
        assertEquals("0", shownCount(real, 0))
        thumbs("forumNotes", "3", 0)
        waitFor { board.tucaoItemView.takeIf { it.dianzanItem == null } }!!

        // Removing note 3 makes the next like fail. The row first shows thumbsUp true, then rolls
        // back to false with count 0, while note 1 keeps its own state.
        server.table("forumNotes").remove(server.find("forumNotes", "id", "3"))
        like(real, 0)
        assertEquals(true, note(real, 0).thumbsUp)
        waitFor { note(real, 0).takeIf { it.thumbsUp == false } }!!
        assertEquals("0", shownCount(real, 0))
        assertEquals(false to 1, note(real, 1).let { it.thumbsUp to it.thumbsNum })
    }

    @Test
    fun detailShowsCommentsTakesANewOneAndLikesUpdateTheRightRows() {
        login()
        val real = list(start(MessageBoardActivity::class.java), "shiming")
        ids(real, 2)
        val row = rowOf(real.recycleView, 1)
        rowOf(row.findViewById(R.id.recycleview), 0).findViewById<View>(R.id.iv_tucao_img).performClick()
        // Clicking a note's image opens a dialog containing an ImageView.
        assertTrue(views(dialog().window!!.decorView).any { it is ImageView })
        dialog().dismiss()
        row.findViewById<View>(R.id.ll_tucao_xinxi_pinglun).performClick()
        val d = start(MessageBoardDetailActivity::class.java, started(MessageBoardDetailActivity::class.java))
        val comments = d.findViewById<RecyclerView>(R.id.recycleview)
        text(root(d), "谢谢支持")
        d.findViewById<EditText>(R.id.et_input_pinglun).setText("我也觉得")
        d.findViewById<View>(R.id.tv_fasong_pinglun).performClick()
        // The sent comment brings the list to 3. It appears at position 0 and is stored as comment
        // 4.
        waitFor { comments.adapter!!.takeIf { it.itemCount == 3 } }!!
        assertEquals("我也觉得", rowOf(comments, 0).findViewById<TextView>(R.id.tv_item_message_detial_content).text.toString())
        assertEquals("我也觉得", server.find("forumComments", "id", "4")!!.get("content").asString)

        d.findViewById<View>(R.id.iv_tucao_dianzan).performClick()
        assertEquals("2", d.findViewById<TextView>(R.id.tv_tucao_dianzan_num).text.toString())
        // A like in the detail page also updates the matching board row (position 1, note 1) and
        // leaves note 3 at 0.
        waitFor { note(real, 1).takeIf { it.thumbsNum == 2 } }!!
        assertEquals(3 to 0, note(real, 0).let { it.id!!.toInt() to it.thumbsNum })
        thumbs("forumNotes", "1", 2)

        rowOf(comments, 1).findViewById<View>(R.id.iv_item_message_detial_dianzan).performClick()
        // After the click on comment row 1, comment 2 is stored with no thumbs.
        thumbs("forumComments", "2", 0)
        // Removing comment 1 makes the like on row 2 fail and roll back.
        server.table("forumComments").remove(server.find("forumComments", "id", "1"))
        rowOf(comments, 2).findViewById<View>(R.id.iv_item_message_detial_dianzan).performClick()
        val failed = (comments.adapter as com.melvitia.smartyc.zw.message_board.itemview.MessageBoardDetailAdapter).list
        waitFor { failed[2].takeIf { it.thumbsUp == false } }!!
        // Advances the main looper by 300 ms so posted UI work has run before the counts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf(0, 0, 0), failed.map { it.thumbsNum })
        assertEquals("2", d.findViewById<TextView>(R.id.tv_tucao_dianzan_num).text.toString())
    }

    @Test
    fun publishingNeedsARealNameForRealNameNotesAndUploadsThePhotos() {
        login()
        val a = start(MessageBoardActivity::class.java)
        a.findViewById<View>(R.id.rl_send_tucao).performClick()
        a.findViewById<View>(R.id.rl_shiming_send).performClick()
        // A real-name note first requires verification: VerifiedActivity starts with
        // user_verified_key true. The anonymous choice opens the publish screen.
        assertEquals(true, started(VerifiedActivity::class.java).getBooleanExtra("user_verified_key", false))
        a.findViewById<View>(R.id.rl_nimeng_send).performClick()
        val f = start(FabuTucaoActivity::class.java, started(FabuTucaoActivity::class.java))
        rowOf(f.findViewById(R.id.recycleview), 0).findViewById<View>(R.id.iv_item_image).performClick()
        // Item 0 of the chooser is picked, and a 4x4 PNG file is returned as its result.
        shownDialog<AlertDialog>().listView.performItemClick(null, 0, 0)
        val pick = waitFor { shadowOf(f).nextStartedActivityForResult }!!
        val bytes = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val photo = File(app.cacheDir, "note.png").apply { writeBytes(bytes) }
        shadowOf(f).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // fileList holds the chosen photo once the result has been processed.
        waitFor { f.fileList.takeIf { it.size == 1 } }!!
        // Refused without content, then published: one answer each.
        f.findViewById<View>(R.id.rl_tucao_fabu).performClick()
        // Without content, submitting only shows a toast.
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it.contains("请输入吐槽内容") } }!!
        f.findViewById<EditText>(R.id.et_tucao_neirong).setText("大厅空调太冷")
        // The count is saved so the publish below can be shown to add exactly one toast.
        val toasts = ShadowToast.shownToastCount()
        f.findViewById<View>(R.id.rl_tucao_fabu).performClick()
        waitFor { f.isFinishing.takeIf { it } }!!
        assertEquals("发布成功，内容审核通过后可查看", ShadowToast.getTextOfLatestToast())
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        val stored = server.find("forumNotes", "content", "大厅空调太冷")!!
        // Stored as type 1 with status 0, unlike the status 1 of the notes the boards list.
        assertEquals(1 to 0, stored.get("type").asInt to stored.get("status").asInt)
        // images holds an absolute URL that serves exactly the uploaded bytes.
        assertTrue(URL(stored.getAsJsonArray("images")[0].asString).readBytes().contentEquals(bytes))
    }
}
