/*
 * Wraps a native camera device object so Java callers can open a networked camera, start and stop
 * audio listening and talk-back, push voice data, pull video and audio frames and events, and
 * drive pan-tilt, preset, flip and zoom. The constructor only stores the connection settings;
 * opencamera must run first to create the shared native object and obtain a handle. Every control
 * method then checks that handle and the native object, forwards the call, logs the outcome and
 * returns the native result, where 0 means failure.
 */
package com.selvenex.ipcam.imp.huiyan;

import com.avd.dev;

public class SocketClient{
	/**
	 * Native handle set by opencamera; zero means not opened, and each guarded method returns 0
	 * without touching native code while it is zero.
	 */
	public long iDeviceHandle = 0;
	private String IP = null;
    private int PORT = 80;
    private String USERNAME = null;
    private String PWD = null;

    /**
     * Static, so all instances share it; each opencamera call replaces it with a new dev, and
     * other instances then call through that newest object with their own handles.
     */
    public static dev devJNI;
	
    /**
     * Shared counter that close resets to zero.
     */
    public static int sumSize = 0; 

	/**
	 * These codes are public, static and not final, so any caller can reassign them for every
	 * instance; note DOWN is 0 and STOP is 1.
	 */
	public static int COM_AVD_DEV_CTRL_PTZ_STOP = 1; 
	public static int COM_AVD_DEV_CTRL_PTZ_UP = 2; 
	public static int COM_AVD_DEV_CTRL_PTZ_DOWN = 0; 
	public static int COM_AVD_DEV_CTRL_PTZ_RIGHT = 4; 
	public static int COM_AVD_DEV_CTRL_PTZ_LEFT = 6; 
	
	public static int COM_AVD_DEV_CTRL_PTZ_FAR = 16; 
	public static int COM_AVD_DEV_CTRL_PTZ_FARSTOP = 17; 
	public static int COM_AVD_DEV_CTRL_PTZ_NEAR = 18; 
	public static int COM_AVD_DEV_CTRL_PTZ_NEARSTOP = 19; 
	
	public static int COM_AVD_DEV_CTRL_PTZ_LIGHT_ON = 40; 
	public static int COM_AVD_DEV_CTRL_PTZ_LIGHT_OFF = 41; 
	public static int COM_AVD_DEV_CTRL_AIR_ON = 44;
	public static int COM_AVD_DEV_CTRL_AIR_OFF = 45;
	public static int COM_AVD_DEV_CTRL_CURTAIN_OPEN = 46;
    public static int COM_AVD_DEV_CTRL_CURTAIN_CLOSE = 47;
	public static int COM_AVD_DEV_CTRL_CURTAIN_STOP = 50;
	
	
	public static int COM_AVD_DEV_PRESET_ONE = 1; 
	public static int COM_AVD_DEV_PRESET_TWO = 2; 
	public static int COM_AVD_DEV_PRESET_THREE = 3; 
	public static int COM_AVD_DEV_PRESET_FOUR = 4; 
	public static int COM_AVD_DEV_PRESET_FIVE = 5; 

	
	public static int COM_AVD_DEV_DIRECTON_ON = 10; 
	public static int COM_AVD_DEV_DIRECTON_OFF = 11; 
	
	
	/**
	 * The body is empty, so calling it on this class has no effect; being protected, a subclass
	 * can override it.
	 */
	protected void handleMsg(int cameraHandle, byte[] data, int width, int height)
	{
		
	}

	
	/**
	 * Only zeroes the shared sumSize; it leaves the native handle open, which closecamera
	 * releases.
	 */
	public void close(){
		sumSize = 0;
		return ;
	}


	/**
	 * Returns 1 or 0 as a success flag rather than the handle itself; the handle is kept in
	 * iDeviceHandle.
	 */
	public  long opencamera(int iStreamType , int nMode )
	{
		devJNI = new dev();

		// The first six arguments are passed as empty strings, zeros and null, followed by the
		// stored address, port and credentials, the stream type, a literal 1 and nMode.
		iDeviceHandle = devJNI.OpenCamera("", 0, "", 0, null, 0, IP, PORT, USERNAME,PWD,iStreamType,1,nMode);
		if (0 == iDeviceHandle)
		{
           System.out.println("[ERROR]JNI wrapper call OpenCamera failed.");
           return 0;
		}
		System.out.println("[INFO]JNI wrapper call OpenCamera success.");
		
		
		return 1;
	}


	public int  closecamera()
	{
        int iRet = 0;
        // Both checks are needed: the handle may be zero, and the static devJNI stays null until
        // some instance has called opencamera.
        if (0 == iDeviceHandle||null == devJNI)
        {
            System.out.println("[ERROR]The devcie what will be closed has not opened.");
            return 0;
        }

        // iDeviceHandle is not cleared after closing, so the guard in the other methods still
        // passes afterwards.
        iRet = devJNI.CloseCamera(iDeviceHandle);

        if (0 == iRet)
        {
            System.out.println("[ERROR]JNI wrapper call CloseCamera failed.");
        }
        else
        {
            System.out.println("[INFO]JNI wrapper call CloseCamera success.");
        }

        return iRet;
	}
	
	/**
	 * Returns the native result unchanged; 0 means the call failed and is logged as an error.
	 */
	public int startaudiolisten()
	{
        int iRet = 0;
        if (0 == iDeviceHandle||null == devJNI)
        {
            System.out.println("[ERROR]Device handle does not init.");
            return 0;
        }

        iRet = devJNI.StartListenIn(iDeviceHandle);

        if (0 == iRet)
        {
            System.out.println("[ERROR]JNI wrapper call StartListenIn failed.");
        }
        else
        {
            System.out.println("[INFO]JNI wrapper call StartListenIn success.");
        }

        return iRet;
	}
	
	
	public int stopaudiolisten()
	{
        int iRet = 0;
        if (0 == iDeviceHandle||null == devJNI)
        {
            System.out.println("[ERROR]Device handle does not init.");
            return 0;
        }

        iRet = devJNI.StopListenIn(iDeviceHandle);

        if (0 == iRet)
        {
            System.out.println("[ERROR]JNI wrapper call StartListen failed.");
        }
        else
        {
            System.out.println("[INFO]JNI wrapper call StartListen success.");
        }

        return iRet;
	}

    /**
     * Nothing here requires startvoice before sendvoicedata or stopvoice; each call only checks
     * the handle.
     */
    public int startvoice()
    {
        int iRet = 0;
        if (0 == iDeviceHandle||null == devJNI)
        {
            System.out.println("[ERROR]Device handle does not init.");
            return 0;
        }

        iRet = devJNI.StartTalk(iDeviceHandle);

        if (0 == iRet)
        {
            System.out.println("[ERROR]Device process start voice failed.");
        }
        else
        {
            System.out.println("[INFO]Device process start voice success.");
        }

        return iRet;
    }
    public int stopvoice()
    {
        int iRet = 0;
        if (0 == iDeviceHandle||null == devJNI)
        {
            System.out.println("[ERROR]Device handle does not init.");
            return 0;
        }
        iRet = devJNI.StopTalk(iDeviceHandle);
        if (0 == iRet)
        {
            System.out.println("[ERROR]Device process stop voice failed.");
        }
        else
        {
            System.out.println("[INFO]Device process stop voice success.");
        }
        return iRet;
    }
    
    public int sendvoicedata(byte[] data)
    {
        int iRet = 0;
        if (0 == iDeviceHandle||null == devJNI)
        {
            System.out.println("[ERROR]Device handle does not init.");
            return 0;
        }
        // The length is read from the array itself, so a null array throws NullPointerException
        // before the native call; only failures are logged, not successes.
        iRet = devJNI.SendVoiceData(iDeviceHandle, data, data.length);
        if (0 == iRet)
        {
            System.out.println("[ERROR]Device process send voice data failed.");
        }
          
        return iRet;
    }

	
	/**
	 * Unlike the guarded methods, these three readers call devJNI directly, so opencamera must
	 * have run first or devJNI is null.
	 */
	public  byte[]  getvideostream()
	{
		return devJNI.GetVideoData(iDeviceHandle);
	}
	
	public int  geteventnotify()
	{
		return devJNI.GetEventNotify(iDeviceHandle);
	}
	
	public  byte[]  getaudiostream(){
		// Passes a fixed 640 along with the handle to the native audio read.
		return devJNI.GetAudioData(iDeviceHandle,640);
	}

	public  int  ptzctrlstandard(int command,int action){
		int  iRet = 0;
        if (0 == iDeviceHandle|| null == devJNI)
        {
            System.out.println("[ERROR]Device handle or stream handle do not init.");
            return 0;
        }
        // Command and action are forwarded unchanged to the native pan-tilt call.
        iRet = devJNI.PTZCtrlStandard(iDeviceHandle, command, action);
        if (0 == iRet)
        {
            System.out.println("[ERROR]Device JNI wrapper call PTZCtrlStandard failed.");
        }
        return iRet;
	}
	
	public  int  ptzctrlControl(int cammand,int preset){
		int  iRet = 0;
        if (0 == iDeviceHandle|| null == devJNI)
        {
            System.out.println("[ERROR]Device handle or stream handle do not init.");
            return 0;
        }
        // Forwards the command and preset number unchanged to the native preset call.
        iRet = devJNI.PTZCtrlPreset(iDeviceHandle, cammand, preset);
        if (0 == iRet)
        {
            System.out.println("[ERROR]Device JNI wrapper call PTZCtrlPreset failed.");
        }
        return iRet;
	}
	
	public int setImgFlip(int flip){
		int iRet = 0;
        if (0 == iDeviceHandle|| null == devJNI)
        {
            System.out.println("[ERROR]Device handle or stream handle do not init.");
            return 0;
        }
        iRet = devJNI.setImgFlip(iDeviceHandle, flip);
        if (0 == iRet)
        {
            System.out.println("[ERROR]Device JNI wrapper call setImgFlip failed.");
        }
        return iRet;
	}
	
	public int setZoom(int iZoom){
		int iRet = 0;
        if (0 == iDeviceHandle|| null == devJNI)
        {
            System.out.println("[ERROR]Device handle or stream handle do not init.");
            return 0;
        }
        // The zoom value goes straight to the native PTZZoom call, with no range check here.
        iRet = devJNI.PTZZoom(iDeviceHandle, iZoom);
        if (0 == iRet)
        {
            System.out.println("[ERROR]Device JNI wrapper call PTZZoom failed.");
        }
        return iRet;
	}
	
	/**
	 * Only records the connection settings; no connection is made until opencamera is called.
	 */
	public SocketClient(String IP,int PORT,String USERNAME,String PWD){
		
		this.IP = IP;
        this.PORT = PORT;
        this.USERNAME = USERNAME;
        this.PWD = PWD;
	}
	

	
}
