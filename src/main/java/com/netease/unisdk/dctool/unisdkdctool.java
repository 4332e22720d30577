/*
 * Collects device facts for diagnostics and queues network diagnosis requests for a native library
 * that is loaded once, when the class initializes. Callers fill a shared parameter template
 * through the ntSet methods, then ntStart, ntManualHead, ntManualPing or ntManualTrace queue a
 * clone of it tagged with a type. Queued entries run only after a timer marks the library usable,
 * 8 seconds after loading. Each entry is then replayed into the native setters, dispatched by its
 * type and removed. Device helpers read the context given to ntInitConfigOfdctool and /proc or
 * /sys files, falling back to fixed defaults, and OnToolCallback forwards each new upload id to
 * the listener.
 */
package com.netease.unisdk.dctool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class unisdkdctool
{
	/**
	 * Receives upload ids through finishUploadID; it is set only together with the first non-null
	 * context.
	 */
	private static unisdkdctoolListener dctoolListener = null;
	/**
	 * Context kept from the first ntInitConfigOfdctool call with a non-null context; every device
	 * helper returns its default while this is null.
	 */
	private static Context unisdkdctoolCtx = null;
	/**
	 * Last upload id passed to the listener; it is compared in OnToolCallback so a repeated id is
	 * not delivered twice in a row.
	 */
	private static String uploadID = null;
	
	/**
	 * Gate for all native calls; only the timer task sets it to true, so it stays false if loading
	 * failed or the 8 seconds have not passed.
	 */
	private static boolean SDKloadedSuccessed = false;
	/**
	 * Set just before loadLibrary so the timer task can tell that a load was attempted in this
	 * class initialization.
	 */
	private static boolean SDKloadedFirstSuccessed = false;
	
	/**
	 * Mutable template that every ntSet method writes into; requests queue clones of it, so later
	 * setter calls build the next request.
	 */
	private static unisdkdctoolparams dctoolparams = new unisdkdctoolparams();
	/**
	 * Pending requests with the newest at index 0, guarded by synchronizing on the list itself.
	 */
	private static List<unisdkdctoolparams> dctoolparamsList = new ArrayList<unisdkdctoolparams>();
	
	static
    {
		Log.d("DCTOOL","System loadLibrary with Thread, current thread=" + Thread.currentThread().getId());
		try
		{
			// The library is considered loaded 8s after loadLibrary returned; queued requests are then run
			TimerTask task = new TimerTask() {
				public void run() {
					if(SDKloadedFirstSuccessed){
						SDKloadedSuccessed = true;
						Log.d("DCTOOL","System loadLibrary, after 8s, Consider Successed, current thread=" + Thread.currentThread().getId());
						ntStartDetect();
						}
					}
				};
			
			Log.d("DCTOOL","System loadLibrary, have Runable, current thread=" + Thread.currentThread().getId());
			// The flag goes true before loadLibrary, so if loadLibrary throws, the flag stays true
			// but the timer is never scheduled and SDKloadedSuccessed stays false.
			if(!SDKloadedFirstSuccessed){
				SDKloadedFirstSuccessed = true;
				System.loadLibrary("unisdkdctool");
				Log.d("DCTOOL","System loadLibrary, have DONE, current thread=" + Thread.currentThread().getId());
				
				// The task runs on the Timer's own thread, so requests queued before that point
				// are sent to native code from that thread, not from the caller's thread.
				Timer timer = new Timer();
				timer.schedule(task, 8000);
				Log.d("DCTOOL","System loadLibrary, Timer Task scheduled, current thread=" + Thread.currentThread().getId());
			}
			
		}
		catch (UnsatisfiedLinkError unerr)
		{
			Log.d("DCTOOL", "System loadLibrary, UnsatisfiedLinkError=" + unerr.getLocalizedMessage());
			unerr.printStackTrace();
		}
    	catch (Exception e) {  
			Log.d("DCTOOL", "System loadLibrary, Exception=" + e.getLocalizedMessage());
    		SDKloadedSuccessed = false;
			e.printStackTrace();
		}
    	catch (Error e) {
		  Log.d("DCTOOL", "System loadLibrary, ERROR=" + e.getLocalizedMessage());
		  SDKloadedSuccessed = false;
		}
    }
	
	
	//API functions
	public static void ntInitConfigOfdctool(Context context, unisdkdctoolListener listener){
		// Only the first non-null context is kept, and the listener is stored with it; later calls
		// with another context or listener change nothing.
		if(unisdkdctoolCtx == null)
		{
			unisdkdctoolCtx = context;
			dctoolListener = listener;
			uploadID = null;
			Log.d("DCTOOL", "ntInitConfigOfdctool AppContext :" + context + ".");
			Log.d("DCTOOL", "ntInitConfigOfdctool listener :" + listener + ".");
		}
		// Still null here only when every call so far passed a null context, so only a hint is
		// logged.
		if(unisdkdctoolCtx == null){
			Log.d("DCTOOL", "检查下初始化时传入的AppContext是否为null，一般是在调用时间过早导致AppContext为null导致的。这种情况可以忽略；或者调整下初始化的调用时机；或者增加判断，在AppContext为null的时候，不要调用诊断。");
		}
	}
	
	public static String ntGetNetworktype(){
		// Stays "unknown" when there is no context, no connected active network, or a network type
		// other than WIFI or MOBILE.
		String tmpString = "unknown";
		try {
			if(unisdkdctoolCtx == null){
				Log.d("DCTOOL", "检查下初始化时传入的AppContext是否为null，一般是在调用时间过早导致AppContext为null导致的。这种情况可以忽略；或者调整下初始化的调用时机；或者增加判断，在AppContext为null的时候，不要调用诊断。");
				return tmpString;
			}
			
			ConnectivityManager mConnectivityManager = (ConnectivityManager)unisdkdctoolCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isConnected())
			{
				String typeName = mNetworkInfo.getTypeName();
				if(typeName.equalsIgnoreCase("WIFI")){
					tmpString = "wifi";
				}
				else if(typeName.equalsIgnoreCase("MOBILE")){
					// The numeric subtype picks the generation; names are used only for subtypes
					// not listed in the cases.
					int networkType = mNetworkInfo.getSubtype();
					String subNetString = mNetworkInfo.getSubtypeName();
					switch (networkType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case 7: //_1X_RTT 
					case 11://IDEN
						tmpString = "2G";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case 6:// EVDO_A
					case 8: //HSDPA
					case 9: //HSUPA 
					case 10://HSPA
					case 12://EVDO_B
					case 14://eHRPD
					case 15://HSPA+ 
					 	tmpString = "3G";
						break;
					// Subtype 13 is the only value mapped to "4G".
					case 13:
						tmpString = "4G";
						break;
					default:
						// Unlisted subtypes are matched by name: these three names count as 3G,
						// and any other name is returned as reported.
						if (subNetString.equalsIgnoreCase("TD-SCDMA") || subNetString.equalsIgnoreCase("WCDMA") || subNetString.equalsIgnoreCase("CDMA2000")) {
							tmpString = "3G";
							} else {
								tmpString = subNetString;
								}
						} 
					}
				}
			} 
		catch (Exception e) { 
			e.printStackTrace(); 
			} 
		catch (Error e) {
			}

		Log.d("DCTOOL", "Getting NETWORK_TYPE in java : " + tmpString);
		return tmpString;
	}



	/**
	 * Builds a comma-separated list of quoted key/value pairs with no surrounding braces, so
	 * callers can embed it in a larger JSON object.
	 */
	public static String ntGetDeviceInfo(){
		String tmpString = "unknown";
		try {
			String android_network_type = "unknown";
			String android_device_id = "unknown";
			String android_cpu_model = "";
			String android_cpu_clockspeed = "";
			String android_mem_idle = "";
			String android_mem_total = "";

			android_network_type = ntGetNetworktype();
			// Index 0 is total RAM and index 1 is available RAM, both in megabytes as text.
			String mem_ram[] = getRamMemory();
			android_mem_total = mem_ram[0];
			android_mem_idle = mem_ram[1];
			android_cpu_model = getCpuName();
			android_cpu_clockspeed = getCurCpuFreq();
			android_device_id = getDeviceUDID();

			// Example result: "network_type":"wifi","mem_total":"4096.0", then mem_idle,
			// cpu_model, cpu_clockspeed and device_id in that order.
			tmpString = String.format("\"%s\":\"%s\",\"%s\":\"%s\",\"%s\":\"%s\",\"%s\":\"%s\",\"%s\":\"%s\",\"%s\":\"%s\"", "network_type",android_network_type,"mem_total",android_mem_total,"mem_idle",android_mem_idle,"cpu_model",android_cpu_model,"cpu_clockspeed",android_cpu_clockspeed,"device_id",android_device_id);
			Log.d("DCTOOL", "Getting DeviceInfo in java : " + tmpString);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		catch (Error e){
		}
		return tmpString;
	}

	/**
	 * Suppresses the API-level lint check for MemoryInfo.totalMem.
	 */
	@SuppressLint("NewApi")
	public static String[] getRamMemory() {
		// Returned unchanged when there is no context or the lookup throws.
		String tmpDataStrings[] = {"0.0","0.0"};
		try{
			if(unisdkdctoolCtx == null){
				Log.d("DCTOOL", "检查下初始化时传入的AppContext是否为null，一般是在调用时间过早导致AppContext为null导致的。这种情况可以忽略；或者调整下初始化的调用时机；或者增加判断，在AppContext为null的时候，不要调用诊断。");
			}
			else{
				ActivityManager am = (ActivityManager) unisdkdctoolCtx.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(mi);
				float totalIn = (float)mi.totalMem;
				float availabIn = (float)mi.availMem;
				// Bytes are divided by 1024*1024; for example, 4294967296 bytes becomes 4096.0.
				float totalMByte = (float)(totalIn /(1024.0 * 1024.0));
				float availabMByte = (float)(availabIn /(1024.0 * 1024.0));
				tmpDataStrings[0] = String.format("%.1f", totalMByte);
				tmpDataStrings[1] = String.format("%.1f", availabMByte);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		catch (Error e){
		}
		return tmpDataStrings;
	}

	public static String getDeviceUDID(){
		// Returned when no context has been set; a thrown exception below also leaves this value.
		String tmpString = "unknown_activity_Notcreate_or_Notset";
		if(unisdkdctoolCtx == null){
			Log.d("DCTOOL", "检查下初始化时传入的AppContext是否为null，一般是在调用时间过早导致AppContext为null导致的。这种情况可以忽略；或者调整下初始化的调用时机；或者增加判断，在AppContext为null的时候，不要调用诊断。");
			return tmpString;
		}
		try{
			// An Activity context reads the secure ANDROID_ID setting, and any other context asks
			// TelephonyManager for the device id; either value is returned as the platform gives
			// it.
			if(unisdkdctoolCtx instanceof Activity){
				tmpString = android.provider.Settings.Secure.getString(unisdkdctoolCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			else{
				TelephonyManager tmanager = (TelephonyManager) unisdkdctoolCtx.getSystemService(Context.TELEPHONY_SERVICE);
				tmpString =  tmanager.getDeviceId();
			}
		}
		catch (Exception e){
		}
		catch (Error e){
		}

		return tmpString;
	}

	/**
	 * Reads all of /proc/cpuinfo and only logs each line prefixed with "---"; nothing is returned
	 * or stored.
	 */
	public static void getCpuMemory(){
		try{
			String  cpuInfoPath = "/proc/cpuinfo";  
			FileReader fr = new FileReader(cpuInfoPath);  
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			String str;
			while ((str = localBufferedReader.readLine()) != null) {
				Log.d("DCTOOL", "---" + str);
			}
			localBufferedReader.close();
			
		}
		catch (IOException e){

		}
	}
	
	/**
	 * Pairs getCpuName and getCurCpuFreq, each with its own fallback value.
	 */
	public static String[] getCpuInfo(){
		//first one is CPU model, second one is CPU clockspeed
		String tmpDataStrings[] = {getCpuName(), getCurCpuFreq()+""};
		return tmpDataStrings;
	}
	
	public static String getCpuName(){
		FileReader fr = null;  
	    BufferedReader localBufferedReader = null;
	    try {  
	        fr = new FileReader("/proc/cpuinfo");  
	        localBufferedReader = new BufferedReader(fr);  
	        // Takes only the first line and keeps the text after the first colon and its following
	        // whitespace; for example, "model name : X" gives "X".
	        return localBufferedReader.readLine().split(":\\s+", 2)[1];  
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch (IOException e) {  
	    	e.printStackTrace();
	    }   
	    finally{
	    	// Both the reader and the wrapping buffered reader are closed, each in its own try
	    	// block, so a failure closing one does not skip the other.
	    	if(fr != null){
	    		try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	if(localBufferedReader != null){
	    		try {
	    			localBufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
	  	// Reached only when reading the file raised an IOException.
	  	return "unknown";  
	}
	
	public static String getCurCpuFreq() {  
		// Stays "0" if the file cannot be opened or read; otherwise it holds the first line of the
		// sysfs file, trimmed and not parsed.
		String result = "0";
	    FileReader fr = null;  
	    BufferedReader br = null;  
	    try {  
	        fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");  
	        br = new BufferedReader(fr);  
	        String text = br.readLine();  
	        result = text.trim();
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch (IOException e) {  
	        e.printStackTrace();
	    }  
	    finally{
	    	if(fr != null){
	    		try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	if(br != null){
	    		try {
	    			br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
	    return result;  
	}
	
	public static int getCpuIdle(){
		// Stays 0 when the path cannot be opened or read.
		int result = 0;  
		FileReader fr = null;  
	    BufferedReader br = null;  
	    try {  
	        fr = new FileReader("/sys/devices/system/cpu/cpu0/cpuidle/state0/");  
	        br = new BufferedReader(fr);  
	        String text = br.readLine();  
	        // The first line must be a plain integer after trimming.
	        result = Integer.parseInt(text.trim());
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch (IOException e) {  
	        e.printStackTrace();
	    }  
	    finally{
	    	if(fr != null){
	    		try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	if(br != null){
	    		try {
	    			br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
		return result;
	}
	
	
	/**
	 * Drains the queue only once the library gate is open; before that, requests simply accumulate
	 * in the list.
	 */
	private static void ntStartDetect(){
		try {
			Log.d("DCTOOL","ntStart() queue size (" + dctoolparamsList.size() + "), current thread=" + Thread.currentThread().getId());
			if(SDKloadedSuccessed){
				Log.d("DCTOOL","ntStart() after so loaded, current thread=" + Thread.currentThread().getId());
				
				// ntStartQueue does not lock by itself, so this block holds the list's monitor for
				// the whole drain, including the native calls.
				synchronized (dctoolparamsList) {
					int pSize = dctoolparamsList.size();
					// The loop walks from the end so the oldest request runs first. Removing index
					// i leaves lower indices unchanged: with [C,B,A], i=2 runs A, i=1 runs B, and
					// i=0 runs C.
					for(int i=pSize - 1; i >= 0; i--){
						ntStartQueue(i);
					}
				}
				
			}
		} 
		catch (Exception e) {
		}
		catch (Error e) {
		}
	}

	
	/**
	 * Replays one queued request into native state. The native document is reset first, so no
	 * value from the previous request carries over, then every field is set before the action
	 * starts.
	 */
	private static void ntStartQueue(int idex){
		try {
			// The bound check guards against an index that is no longer valid.
			if(SDKloadedSuccessed && idex < dctoolparamsList.size()){
				Log.d("DCTOOL", "ntStart() with native and reset.");
				
				unisdkdctoolparams param = dctoolparamsList.get(idex);
				ntResetDocumentwithNative();
				
				ntSetLogOpenwithNative(param.isLogopen());
				ntSetUseHttpswithNative(param.isUsehttps());
				ntSetSaURLwithNative(param.getSaurl());
				ntSetManualURL1withNative(param.getCustomize_host1());
				ntSetManualURL2withNative(param.getCustomize_host2());
				ntSetManualURL3withNative(param.getCustomize_host3());
				ntSetGroupIdwithNative(param.getGroupid());
				ntSetRegionURLwithNative(param.getRegionurl());
				ntSetUploadURLwithNative(param.getUploadurl());
				
			    ntSetRegionwithNative(param.getRegion());
			    ntSetProductwithNative(param.getProduct());
			    ntSetOswithNative(param.getOs());
			    ntSetOsVersionwithNative(param.getOsversion());
			    ntSetMobileTypewithNative(param.getMobiletype());
			    ntSetNetworkTypewithNative(param.getNetworktype());
			    ntSetStartTypewithNative(param.getStarttype());
			    ntSetUserNamewithNative(param.getUsername());
			    ntSetUserIdwithNative(param.getUserid());
			    ntSetDeviceIdwithNative(param.getDeviceid());
			    ntSetChannelNamewithNative(param.getChannelname());
			    ntSetChannelSDKInitialwithNative(param.isInitresult());
			    ntSetChannelSDKSignInwithNative(param.isSigninresult());
			    ntSetChannelSDKPaymentwithNative(param.isPayment());
				
			    ntSetScenewithNative(param.getScene());
			    ntSetServerNamewithNative(param.getServername());
			    ntSetServerIPwithNative(param.getServerip());
				
			    ntSetServerPortwithNative(param.getServerport());
			    ntSetServerListURLwithNative(param.getServerlisturl());
			    ntSetPatchURLwithNative(param.getPatchurl());
			    ntSetPatchListURLwithNative(param.getPatchlisturl());
				
			    // Extra properties are sent in the map's iteration order after all fixed fields.
			    if(param.getProp() != null && param.getProp().size() > 0){
					for(Map.Entry<String, String> entry : param.getProp().entrySet()){
						ntSetPropwithNative(entry.getKey(), entry.getValue());
					}
				}
				
				
				// The type chooses the action: 0 is start, 1 is head, 2 is ping and 3 is trace;
				// any other type runs nothing but is still removed.
				if(0 == param.getType()){
					ntStartwithNative();
				}
				if(1 == param.getType()){
					ntManualHeadwithNative();
				}
				if(2 == param.getType()){
					ntManualPingwithNative();
				}
				if(3 == param.getType()){
					ntManualTracewithNative();
				}
				// Removal happens only after the action is dispatched, so a request whose native
				// calls throw stays queued and is tried again on the next drain.
				dctoolparamsList.remove(idex);
				}
			} 
		catch(UnsatisfiedLinkError unerr){
			Log.d("DCTOOL","StartQueue, UnsatisfiedLinkError=" + unerr.getLocalizedMessage());
			unerr.printStackTrace();
			}
		catch (Exception e) {
			e.printStackTrace();
			}
		catch (Error e) {
			Log.d("DCTOOL","StartQueue=" + e.getLocalizedMessage());
		}
		
	}

	
	/**
	 * Also sets the template's own type to 0, which stays on the template until another request
	 * method changes it.
	 */
	public static void ntStart() {
		try {
			synchronized (dctoolparamsList) {
				dctoolparams.setType(0);
				// Inserting at 0 keeps the newest request first, matching the backward drain in
				// ntStartDetect.
				dctoolparamsList.add(0,dctoolparams.clone());
			}
			} 
		catch (Exception e) {
			}
		catch (Error e) {
			}
		// Runs outside the lock; it drains right away only if the library gate is already open.
		ntStartDetect();
		}

	/**
	 * Same flow as ntStart with type 1, which maps to the head action.
	 */
	public static void ntManualHead() {
		try {
			synchronized (dctoolparamsList) {
				dctoolparams.setType(1);
				dctoolparamsList.add(0,dctoolparams.clone());
			}
			} 
		catch (Exception e) {
			}
		catch (Error e) {
			}
		ntStartDetect();
		}

	/**
	 * Same flow as ntStart with type 2, which maps to the ping action.
	 */
	public static void ntManualPing() {
		try {
			synchronized (dctoolparamsList) {
				dctoolparams.setType(2);
				dctoolparamsList.add(0,dctoolparams.clone());
			}
			} 
		catch (Exception e) {
			}
		catch (Error e) {
			}
		ntStartDetect();
		}

	/**
	 * Same flow as ntStart with type 3, which maps to the trace action.
	 */
	public static void ntManualTrace() {
		try {
			synchronized (dctoolparamsList) {
				dctoolparams.setType(3);
				dctoolparamsList.add(0,dctoolparams.clone());
			}
			} 
		catch (Exception e) {
			}
		catch (Error e) {
			}
		ntStartDetect();
		}
	
	
	/**
	 * Each setter below changes only the template, so it affects requests queued after the call,
	 * not ones already queued.
	 */
	public static void ntSetLogOpen(boolean logopen){
		dctoolparams.setLogopen(logopen);
	}
	 
	public static void ntSetUseHttps(boolean usehttps){
		dctoolparams.setUsehttps(usehttps);
	}
	 
	public static void ntSetSaURL(String saurl){
		dctoolparams.setSaurl(saurl);
	}
	 
	public static void ntSetManualURL1(String customize_host1){
		dctoolparams.setCustomize_host1(customize_host1);
	}
	 
	public static void ntSetManualURL2(String customize_host2){
		dctoolparams.setCustomize_host2(customize_host2);
	}
	 
	public static void ntSetManualURL3(String customize_host3){
		dctoolparams.setCustomize_host3(customize_host3);
	}

	public static void ntSetGroupId(String gid){
		dctoolparams.setGroupid(gid);
	}

	public static void ntSetRegionURL(String regionurl){
		dctoolparams.setRegionurl(regionurl);
	}
	
	public static void ntSetUploadURL(String uploadurl){
		dctoolparams.setUploadurl(uploadurl);
	}
	
	/**
	 * Stored as an int and later passed to ntSetRegionwithNative.
	 */
	public static void ntSetRegion(int region){
		dctoolparams.setRegion(region);
	}
	
	public static void ntSetProduct(String product){
		dctoolparams.setProduct(product);
	}
	
	public static void ntSetOs(String os){
		dctoolparams.setOs(os);
	}
	
	public static void ntSetOsVersion(String osversion){
		dctoolparams.setOsversion(osversion);
	}
	
	public static void ntSetMobileType(String mobiletype){
		dctoolparams.setMobiletype(mobiletype);
	}

	public static void ntSetNetworkType(String networktype){
		dctoolparams.setNetworktype(networktype);
	}
	
	public static void ntSetStartType(String starttype){
		dctoolparams.setStarttype(starttype);
	}

	public static void ntSetUserName(String username){
		dctoolparams.setUsername(username);
	}
	
	public static void ntSetUserId(String userid){
		dctoolparams.setUserid(userid);
	}
	
	public static void ntSetDeviceId(String deviceid){
		dctoolparams.setDeviceid(deviceid);
	}
	
	public static void ntSetChannelName(String channelname){
		dctoolparams.setChannelname(channelname);
	}
	
	public static void ntSetChannelSDKInitial(boolean initresult){
		dctoolparams.setInitresult(initresult);
	}
	
	public static void ntSetChannelSDKSignIn(boolean signinresult){
		dctoolparams.setSigninresult(signinresult);
	}
	
	public static void ntSetChannelSDKPayment(boolean payment){
		dctoolparams.setPayment(payment);
	}

	
	/**
	 * Stored as an int and later passed to ntSetScenewithNative.
	 */
	public static void ntSetScene(int scene){
		dctoolparams.setScene(scene);
	}

	public static void ntSetServerName(String servername){
		dctoolparams.setServername(servername);
	}
	
	public static void ntSetServerIP(String serverip){
		dctoolparams.setServerip(serverip);
	}
	
	public static void ntSetServerPort(int serverport){
		dctoolparams.setServerport(serverport);
	}
	
	public static void ntSetServerListURL(String url){
		dctoolparams.setServerlisturl(url);
	}
	
	public static void ntSetPatchURL(String url){
		dctoolparams.setPatchurl(url);
	}
	
	public static void ntSetPatchListURL(String url){
		dctoolparams.setPatchlisturl(url);
	}
	
	/**
	 * Clears the template at once, and clears native state only once the library gate is open.
	 */
	public static void ntResetDocument(){
		dctoolparams.reset();
		if(SDKloadedSuccessed){
			ntResetDocumentwithNative();
			}
	}
	
	/**
	 * Adds or replaces one entry in the template's property map; each entry is sent through
	 * ntSetPropwithNative when a request runs.
	 */
	public static void ntSetProp(String key, String val){
		dctoolparams.getProp().put(key, val);
	}
	
	
	/**
	 * Returns an empty string until the library gate opens.
	 */
	public static String ntGetSDKLog(){
		if(SDKloadedSuccessed){
			return ntGetSDKLogwithNative();
			}
		else{
			return "";
			}
	}
	
	/**
	 * Returns an empty string for any key until the library gate opens.
	 */
	public static String ntGetProp(String key){
		if(SDKloadedSuccessed){
			return ntGetPropwithNative(key);
			}
		else{
			return "";
			}
	}
	
	/**
	 * Calls the listener on the thread that delivered the id; any Exception thrown by the listener
	 * is printed and not passed on.
	 */
	private static void finishUploadID(String jstring){
		try{
			if(dctoolListener == null){
				Log.d("DCTOOL", "检查下初始化时传入的dctoolListener回调是否为null，一般是在调用时间过早导致dctoolListener为null导致的。这种情况可以忽略；或者调整下初始化的调用时机；");
			}
			else{
				Log.d("DCTOOL", "onUploadID, current thread=" + Thread.currentThread().getId());
				dctoolListener.onUploadID(jstring);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		catch (Error e){
		}
	}
	

	// Receives an upload id; each new id is passed on to the listener once
	public static void OnToolCallback(String jstring){
		try {
			Log.d("DCTOOL","OnToolCallback : " + jstring);
		    Log.d("DCTOOL","OnToolCallback, current thread=" + Thread.currentThread().getId());

			// Only a change from the previous id is delivered: the ids "a", "a", "b", "a" reach
			// the listener as "a", "b", "a".
			if(uploadID == null || !uploadID.equals(jstring)){
				uploadID = jstring;
				finishUploadID(jstring);
				}			
		} 
		catch (Exception e) {
			e.printStackTrace();
			}
		catch (Error e) {
			}
	}

	
	
	//Native functions
	public static native void ntSetLogOpenwithNative(boolean logopen);
	/**
	 * These native setters match the Java setters one to one, are fed only from a queued entry in
	 * ntStartQueue, and are called only after the library gate opens.
	 */
	public static native void ntSetUseHttpswithNative(boolean usehttps);
	public static native void ntSetSaURLwithNative(String saurl);
	
	public static native void ntSetManualURL1withNative(String customize_host1);
	public static native void ntSetManualURL2withNative(String customize_host2);
	public static native void ntSetManualURL3withNative(String customize_host3);
	public static native void ntSetGroupIdwithNative(String gid);
	public static native void ntSetRegionURLwithNative(String regionurl);
	public static native void ntSetUploadURLwithNative(String uploadurl);
	
	public static native void ntSetRegionwithNative(int region);
	public static native void ntSetProductwithNative(String product);
	
	public static native void ntSetOswithNative(String os);
	
	public static native void ntSetOsVersionwithNative(String osversion);
	
	public static native void ntSetMobileTypewithNative(String mobiletype);

	public static native void ntSetNetworkTypewithNative(String networktype);
	
	public static native void ntSetStartTypewithNative(String starttype);

	public static native void ntSetUserNamewithNative(String username);
	
	public static native void ntSetUserIdwithNative(String userid);
	
	public static native void ntSetDeviceIdwithNative(String deviceid);
	
	public static native void ntSetChannelNamewithNative(String channelname);
	
	public static native void ntSetChannelSDKInitialwithNative(boolean initresult);
	
	public static native void ntSetChannelSDKSignInwithNative(boolean signinresult);
	
	public static native void ntSetChannelSDKPaymentwithNative(boolean payment);

	
	public static native void ntSetScenewithNative(int scene);

	public static native void ntSetServerNamewithNative(String servername);
	public static native void ntSetServerIPwithNative(String serverip);
	
	public static native void ntSetServerPortwithNative(int serverport);
	public static native void ntSetServerListURLwithNative(String url);
	public static native void ntSetPatchURLwithNative(String url);
	public static native void ntSetPatchListURLwithNative(String url);
	
	/**
	 * Called at the start of every queued request and by ntResetDocument.
	 */
	public static native void ntResetDocumentwithNative();

	/**
	 * These four native actions match request types 0 to 3 in ntStartQueue.
	 */
	public static native void ntStartwithNative();
	public static native void ntManualHeadwithNative();
	public static native void ntManualPingwithNative();
	public static native void ntManualTracewithNative();
	
	/**
	 * Called once for each template property, after all fixed fields are set.
	 */
	public static native void ntSetPropwithNative(String key, String val);
	/**
	 * Reached only through ntGetSDKLog, which checks the library gate first.
	 */
	public static native String ntGetSDKLogwithNative();
	/**
	 * Reached only through ntGetProp, which returns an empty string before the library gate opens.
	 */
	public static native String ntGetPropwithNative(String key);
}
