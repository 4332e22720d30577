/*
 * Collects download telemetry for one download session in a process-wide singleton and turns it
 * into JSON text for reporting. Other code writes the public fields and maps directly. toString
 * builds the full report: it copies the flat device and network fields, renames the per-line DNS,
 * server-IP and slow or error IP maps, groups return-code and error-code files, then sums download
 * sizes and times per IP, per line and overall to derive speeds and a completion rate. getBaseInfo
 * emits only the device and network subset. Both methods share the isInProcess flag, and a call
 * made while it is set returns an empty object "{}".
 */
package com.netease.download.reporter;

import android.text.TextUtils;

import com.netease.download.downloader.DownloadInitInfo;
import com.netease.download.util.LogUtil;
import com.netease.ntunisdk.base.ReplacebyPatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Except for toString writing mCompleteRate, this class only reads the fields; callers fill them
 * in before asking for a report.
 */
public class ReportInfo {
	private static final String TAG = "ReportInfo";

	/**
	 * Null until the first getInstance call, and again after clear.
	 */
	private static ReportInfo sReportInfo = null;

	private ReportInfo() {
	}

	public String mSessionid = null;
	public String mDownloadid = null;
	public String mUdid = null;
	public String mOsName = null;
	public String mOsVer = null;
	public String mUdtVer = null;
	public String mGameCode = null;
	public String mTimeZone = null;
	public String mAreaZone = null;
	public String mNetWork = null;
	public String mNetworkIsp = null;
	/**
	 * 客户端 ip
	 */
	public String mCliIp = null;
	/**
	 * 客户端 网关
	 */
	public String mCliGateway = null;
	/**
	 * 客户端 dns 缓存列表
	 */
	public String mCliDns = null;
	/**
	 * 客户端 dnscheck ret码
	 */
	public String mCliDnscheck = null;
	/**
	 * 本地 网关 rtt 时延
	 */
	public int mLocalGwRtt = -1;
	/**
	 * 本地 网关 丢包率
	 */
	public int mLocalGwLoss = -1;
	/**
	 * 网络切换
	 */
	public int mNetworkSwitch = 0;
	/**
	 * 网络信号强度
	 */
	public int mNetworkSignal;
	public String mMobileType = null;
	/**
	 * Read only by getBaseInfo; toString reports the total from DownloadInitInfo instead.
	 */
	public long mTotalSize = 0;
	public int mLogTest = 0;// 是否为测试包上报,1:测试包上报,0:正式包上报

	/**
	 * A key containing "." is reported under its second segment, for example "a.cdn.x" becomes
	 * "cdn". If the key also has "-", the second and third segments are joined, so "a.cdn-b.x"
	 * becomes "cdn_b". Keys without "." are kept as they are.
	 */
	public volatile ConcurrentHashMap<String, Long> mDnsTime = new ConcurrentHashMap<String, Long>();

	public int mHttpDns = 0;
	public volatile ConcurrentHashMap<String, Long> mHttpdnsTime = new ConcurrentHashMap<String, Long>();
	// hash[serverid]=ip
	public volatile ConcurrentHashMap<String, ArrayList<String>> mSvrIps = new ConcurrentHashMap<String, ArrayList<String>>();

	// hash[serverid]=ip
	public volatile ConcurrentHashMap<String, ArrayList<String>> mHttpdnsIps = new ConcurrentHashMap<String, ArrayList<String>>();

	/**
	 * Emitted as a plain JSON array under KEY_UPDATE_SVRIPS.
	 */
	public volatile ArrayList<String> mUpdateSvrIps = new ArrayList<String>();

	public int mLvsip = 0;
	public volatile ArrayList<String> mLvsipIps = new ArrayList<String>();

	public volatile ConcurrentHashMap<String, Integer> mAbnormalRetnum = new ConcurrentHashMap<String, Integer>();
	/**
	 * Keys have the form "code!file". Files sharing a code are merged into one
	 * "retcode_<code>_files" object, keyed by the file part with its dots turned into "!".
	 */
	public volatile ConcurrentHashMap<String, ArrayList<String>> mRetcodeFiles = new ConcurrentHashMap<String, ArrayList<String>>();

	public volatile ConcurrentHashMap<String, Integer> mErrcodeNum = new ConcurrentHashMap<String, Integer>();
	/**
	 * Lists may hold duplicates; toString removes them before output, and the order is not kept.
	 */
	public volatile ConcurrentHashMap<String, ArrayList<String>> mErrcodeFiles = new ConcurrentHashMap<String, ArrayList<String>>();
	public int mIpRemoved = 0;
	/**
	 * Renamed like the DNS keys but with a "_slow_ips" suffix; mErrorIps uses "_error_ips".
	 */
	public volatile ConcurrentHashMap<String, ArrayList<String>> mSlowIps = new ConcurrentHashMap<String, ArrayList<String>>();
	public volatile ConcurrentHashMap<String, ArrayList<String>> mErrorIps = new ConcurrentHashMap<String, ArrayList<String>>();

	/**
	 * 下载大小
	 */
	public volatile ConcurrentHashMap<String, Long> mDlSize = new ConcurrentHashMap<String, Long>();
	/**
	 * 下载时间
	 */
	public volatile ConcurrentHashMap<String, Long> mDlTime = new ConcurrentHashMap<String, Long>();
	/**
	 * 下载速度
	 */
	public volatile ConcurrentHashMap<String, Double> mDlSpeed = new ConcurrentHashMap<String, Double>();
	/**
	 * 线路下载平均速度
	 */
	public volatile ConcurrentHashMap<String, Long> mDlSpeedLinkAvg = new ConcurrentHashMap<String, Long>();
	/**
	 * 文件数量
	 */
	public volatile ConcurrentHashMap<String, Integer> mFileNum = new ConcurrentHashMap<String, Integer>();
	/**
	 * 下载完成率
	 */
	public int mCompleteRate = 0;
	/**
	 * 下载状态,成功还是失败
	 */
	public int mStatus = -1;

	/**
	 * Copied as string pairs into the detect object, next to a push timestamp.
	 */
	public volatile ConcurrentHashMap<String, String> mDetectData = new ConcurrentHashMap<String, String>();
	public String mMacAddr = "";
	//渠道号
	public String mAppChannel = "";

	public String mCpuModel = "";
	public String mCpuClockspeed = "";
	
	public String mImei = "";
	public String mTransid = "";
	public String mUnisdkVer = "";
	public String mUniChannelVer = "";
	
	
	/**
	 * Builds the full report. All puts share one try block, so a JSONException stops the remaining
	 * keys but the partly filled object is still returned. Every backslash is stripped at the end,
	 * including the ones org.json puts before "/".
	 */
	public String toString() {
		JSONObject data = new JSONObject();
		// Set while either serializer runs; an overlapping call gets "{}" instead of a second
		// build.
		if (isInProcess)
			return data.toString();

		// Reset in the finally block, so a JSONException cannot leave the flag set.
		isInProcess = true;
		try {
			data.put(KeyConst.KEY_SESSIONID, mSessionid);
			data.put(KeyConst.KEY_DOWNLOADID, mDownloadid);
			data.put(KeyConst.KEY_UDID, mUdid);
			data.put(KeyConst.KEY_OS_NAME, mOsName);
			data.put(KeyConst.KEY_OS_VER, mOsVer);
			data.put(KeyConst.KEY_UDT_VER, mUdtVer);
			data.put(KeyConst.KEY_GAMECODE, mGameCode);
			// 处理东8区
			if (mTimeZone != null && mTimeZone.contains("+")
					&& mTimeZone.contains(":")) {
				// "GMT+08:00" splits into ["GMT","08","00"], and parseInt gives 8, so "+8" is
				// reported. A middle part that does not parse gives "+100". Values with no "+",
				// such as negative offsets, are passed through unchanged.
				String[] keys = mTimeZone.split("\\+|\\:");
				if (keys != null && keys.length > 2) {
					int result = 100;
					try {
						result = Integer.parseInt(keys[1]);
					} catch (Exception ex) {
						result = 100;
					}
					data.put(KeyConst.KEY_TIMEZONE, "+" + result);
				} else {
					data.put(KeyConst.KEY_TIMEZONE, mTimeZone);
				}
			} else {
				data.put(KeyConst.KEY_TIMEZONE, mTimeZone);
			}

			data.put(KeyConst.KEY_AREAZONE, mAreaZone);
			data.put(KeyConst.KEY_NETWORK, mNetWork);
			// 运营商
			data.put(KeyConst.KEY_NETWORK_ISP, mNetworkIsp);
			//网络信号强度
			data.put(KeyConst.KEY_NETWORK_SIGNAL, mNetworkSignal);
			data.put(KeyConst.KEY_CLI_IP, mCliIp);
			data.put(KeyConst.KEY_CLI_GATEWAY, mCliGateway);
			data.put(KeyConst.KEY_CLI_DNS, mCliDns);
			// 1 only when the value is exactly "correct"; anything else, including null, gives 0.
			if (!TextUtils.isEmpty(mCliDnscheck)
					&& "correct".equals(mCliDnscheck)) {
				data.put(KeyConst.KEY_CLI_DNSCHECK, 1);
			} else {
				data.put(KeyConst.KEY_CLI_DNSCHECK, 0);
			}
			// -1 marks a value that was not measured, and such keys are left out of the report.
			if (-1 != mLocalGwRtt) {
				data.put(KeyConst.KEY_LOCALGW_RTT, mLocalGwRtt);
			}
			if (-1 != mLocalGwLoss) {
				data.put(KeyConst.KEY_LOCALGW_LOSS, mLocalGwLoss);
			}
			// 更新网络切换
			data.put(KeyConst.KEY_NETWORK_SWITCH, mNetworkSwitch);

			data.put(KeyConst.KEY_MOBILE_TYPE, mMobileType);
			// 更新总大小
			data.put(KeyConst.KEY_TOTAL_SIZE, DownloadInitInfo.getInstances()
					.getAllSize());
			data.put(KeyConst.KEY_STATUS, mStatus);
			data.put(KeyConst.KEY_LOG_TEST, mLogTest);

			JSONObject dnsTime = new JSONObject();
			// 各段统计共用的线路名，未能解析时沿用上一次的值
			String realKey = null;
			{
				// When a key is too short to split, realKey keeps whatever an earlier entry or
				// section left there, so the entry can overwrite an earlier key.
				for (String key : mDnsTime.keySet()) {
					if (key.contains(".")) {
						String[] keys = key.split("\\.|\\-");

						if (key.contains("-")) {
							if (keys != null && keys.length > 2)
								realKey = keys[1] + "_" + keys[2];
						} else {
							if (keys != null && keys.length > 1)
								realKey = keys[1];
						}

						dnsTime.put(realKey, mDnsTime.get(key));

					} else {
						dnsTime.put(key, mDnsTime.get(key));
					}
				}
			}

			data.put(KeyConst.KEY_DNS_TIME, dnsTime);

			// httpdns
			data.put(KeyConst.KEY_HTTPDNS, mHttpDns);

			// httpdns time
			{
				// Same renaming as the DNS times, but read from the HTTPDNS timing map.
				JSONObject dnsTime_httpdns = new JSONObject();
				for (String key : mHttpdnsTime.keySet()) {
					if (key.contains(".")) {
						String[] keys = key.split("\\.|\\-");

						if (key.contains("-")) {
							if (keys != null && keys.length > 2)
								realKey = keys[1] + "_" + keys[2];
						} else {
							if (keys != null && keys.length > 1)
								realKey = keys[1];
						}

						dnsTime_httpdns.put(realKey, mHttpdnsTime.get(key));

					} else {
						dnsTime_httpdns.put(key, mHttpdnsTime.get(key));
					}
				}
				data.put(KeyConst.KEY_HTTPDNS_TIME, dnsTime_httpdns);
			}

			// 更新服务器列表
			{
				// Uses the third segment rather than the second: "a.b.cdn.x" gives "cdn_svrips".
				// If the key is too short, tmpKey falls back to the raw key rather than to
				// realKey.
				for (String key : mSvrIps.keySet()) {
					String tmpKey = key;
					ArrayList<String> list = mSvrIps.get(key);
					JSONArray array = new JSONArray();
					for (String ip : list)
						array.put(ip);
					String[] keys = key.split("\\.|\\-");
					if (key.contains("-")) {
						if (keys != null && keys.length > 3)
							tmpKey = keys[2] + "_" + keys[3] + "_svrips";
					} else {
						if (keys != null && keys.length > 2)
							tmpKey = keys[2] + "_svrips";
					}
					data.put(tmpKey, array);
				}
			}

			// 更新httpdns -ip列表
			{
				// Same as the server lists but named "httpdns_<part>_ips", e.g. "a.b.cdn.x" gives
				// "httpdns_cdn_ips".
				for (String key : mHttpdnsIps.keySet()) {
					String tmpKey = key;
					ArrayList<String> list = mHttpdnsIps.get(key);
					JSONArray array = new JSONArray();
					for (String ip : list)
						array.put(ip);
					String[] keys = key.split("\\.|\\-");
					if (key.contains("-")) {
						if (keys != null && keys.length > 3)
							tmpKey = "httpdns_" + keys[2] + "_" + keys[3]
									+ "_ips";
					} else {
						if (keys != null && keys.length > 2)
							tmpKey = "httpdns_" + keys[2] + "_ips";
					}
					data.put(tmpKey, array);
				}
			}

			// 更新服务器列表
			{
				JSONArray array = new JSONArray();
				for (String ip : mUpdateSvrIps)
					array.put(ip);
				data.put(KeyConst.KEY_UPDATE_SVRIPS, array);
			}

			data.put(KeyConst.KEY_LVSIP, mLvsip);
			{
				JSONArray array = new JSONArray();
				for (String ip : mLvsipIps)
					array.put(ip);
				data.put(KeyConst.KEY_LVSIP_IPS, array);
			}
			// 异常返回码数量
			JSONObject abnormalRetnum = new JSONObject();
			for (String key : mAbnormalRetnum.keySet())
				abnormalRetnum.put(key, mAbnormalRetnum.get(key));
			data.put(KeyConst.KEY_ABNORMAL_RETNUM, abnormalRetnum);

			// 各返回码对应的文件
			{
				// Only keys with at least one "!" are emitted. Anything after a second "!" is
				// dropped.
				for (String key : mRetcodeFiles.keySet()) {
					JSONArray ipArray = new JSONArray();
					ArrayList<String> ipList = mRetcodeFiles.get(key);
					for (String ip : ipList)
						ipArray.put(ip);

					String[] keys = key.split("!");
					if (keys != null && keys.length > 1) {
						realKey = "retcode_" + keys[0] + "_files";
						String tempKey = keys[1].replaceAll("\\.", "\\!");
						JSONObject retcodeFile = null;
						// Reuses the object already stored for this code, so several files under
						// the same code end up in one object.
						if (data.has(realKey)) {
							retcodeFile = data.optJSONObject(realKey);
						} else {
							retcodeFile = new JSONObject();
						}
						retcodeFile.put(tempKey, ipArray);
						data.put(realKey, retcodeFile);
					}
				}
			}

			JSONObject errcodeNum = new JSONObject();
			for (String key : mErrcodeNum.keySet())
				errcodeNum.put(key, mErrcodeNum.get(key));
			data.put(KeyConst.KEY_ERRCODENUM, errcodeNum);

			try {
				// Has its own try, so a failure here logs and skips the remaining errcode entries
				// while the rest of the report is still built.
				for (String key : mErrcodeFiles.keySet()) {
					ArrayList<String> list = mErrcodeFiles.get(key);

					HashSet<String> hashSet = new HashSet<String>(list);
					ArrayList<String> listNew = new ArrayList<String>(hashSet);

					JSONArray array = new JSONArray();
					for (String file : listNew)
						array.put(file);
					data.put("errcode_" + key + "_files", array);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "ReportInfo Exception =" + e);
			}

			data.put(KeyConst.KEY_IP_REMOVED, mIpRemoved);

			// Shares realKey with the earlier sections, so a key too short to split is written
			// under the previous name.
			for (String key : mSlowIps.keySet()) {
				ArrayList<String> list = mSlowIps.get(key);
				JSONArray array = new JSONArray();
				for (String ip : list)
					array.put(ip);
				String[] keys = key.split("\\.|\\-");
				if (key.contains("-")) {
					if (keys != null && keys.length > 2)
						realKey = keys[1] + "_" + keys[2] + "_slow_ips";
				} else {
					if (keys != null && keys.length > 1)
						realKey = keys[1] + "_slow_ips";
				}
				data.put(realKey, array);
			}

			for (String key : mErrorIps.keySet()) {
				ArrayList<String> list = mErrorIps.get(key);
				JSONArray array = new JSONArray();
				for (String ip : list)
					array.put(ip);
				String[] keys = key.split("\\.|\\-");
				if (key.contains("-")) {
					if (keys != null && keys.length > 2)
						realKey = keys[1] + "_" + keys[2] + "_error_ips";
				} else {
					if (keys != null && keys.length > 1)
						realKey = keys[1] + "_error_ips";
				}
				data.put(realKey, array);
			}

			JSONObject dlSize = new JSONObject();
			ConcurrentHashMap<String, Long> pDlSize = new ConcurrentHashMap<String, Long>();
			// pDlSize ends up pointing at the live mDlSize map, so iteration sees the current
			// entries.
			pDlSize = mDlSize;
			for (String key : pDlSize.keySet()) {
				String[] info = key.split("!");
				if (info != null && info.length > 2) {
					String ip = info[1].replaceAll("\\.", "\\!");
					double subTotal = 0;
					if (dlSize.has(ip)) {
						subTotal = dlSize.getDouble(ip)
								+ pDlSize.get(key).longValue();
					} else {
						subTotal = pDlSize.get(key).longValue();
					}

					// IP 中的点替换为感叹号
					ip = ip.replaceAll("\\.", "\\!");
					// 各个IP的下载大小
					dlSize.put(ip, subTotal);

					// The line name is taken from the fourth part when present; "unknow" contains
					// no "." and cannot be split into a line name.
					String channel = "unknow";
					if (info.length > 3) {
						channel = info[3];
					}

					// 各通道下载大小
					if (!TextUtils.isEmpty(channel)) {
						String[] keys = channel.split("\\.|\\-");
						if (channel.contains("-")) {
							if (keys != null && keys.length > 2) {
								realKey = keys[1] + "_" + keys[2];
							}
						} else {
							if (keys != null && keys.length > 1) {
								realKey = keys[1];
							}
						}
						double channelSize = 0;
						// Adds to the running total when an earlier key mapped to the same line.
						if (dlSize.has(realKey)) {
							channelSize = dlSize.getDouble(realKey)
									+ pDlSize.get(key).longValue();
						} else {
							channelSize = pDlSize.get(key).longValue();
						}

						dlSize.put(realKey, channelSize);

					}

					// 总的下载大小统计
					double overall = 0;
					// Every qualifying key adds to "overall", so it equals the sum of the IP
					// entries.
					if (dlSize.has("overall")) {
						overall = dlSize.getDouble("overall")
								+ pDlSize.get(key).longValue();
					} else {
						overall = pDlSize.get(key).longValue();
					}

					dlSize.put("overall", overall);
				}

			}
			data.put(KeyConst.KEY_DL_SIZE, dlSize);

			JSONObject dlTime = new JSONObject();
			{
				// 计算总的下载时间
				if (!mDlSize.isEmpty()) {
					ConcurrentHashMap<String, Long> pDlTime = new ConcurrentHashMap<String, Long>();
					pDlTime = mDlTime;
					for (String key : pDlTime.keySet()) {
						// "!" keys are summed per IP like the sizes. Keys with "." need one more
						// segment than the DNS renaming does: "a.cdn.x" gives "cdn". Other keys,
						// such as "overall", are copied directly.
						if (key.contains("!")) {
							String[] info = key.split("!");
							if (info != null && info.length > 2) {
								String ip = info[1].replaceAll("\\.", "\\!");
								long subTotal = 0;
								if (dlTime.has(ip)) {
									subTotal = dlTime.getLong(ip);
								}
								subTotal += pDlTime.get(key).longValue();

								// IP 中的点替换为感叹号
								ip = ip.replaceAll("\\.", "\\!");
								dlTime.put(ip, subTotal);
							}
						} else if (key.contains(".")) {
							String[] keys = key.split("\\.|\\-");
							if (key.contains("-")) {
								if (keys != null && keys.length > 3)
									realKey = keys[1] + "_" + keys[2];
							} else {
								if (keys != null && keys.length > 2)
									realKey = keys[1];
							}
							dlTime.put(realKey, pDlTime.get(key));
						} else {
							dlTime.put(key, pDlTime.get(key));
						}
					}
				}
			}
			data.put(KeyConst.KEY_DL_TIME, dlTime);

			// 计算下载速度
			JSONObject dlSpeed = new JSONObject();
			// The speed for each size key is its size divided by its time with the same key,
			// truncated to int. A missing time counts as 1. For example, 5000 over 20 gives 250. A
			// stored time of 0 gives Infinity, which the int cast turns into Integer.MAX_VALUE.
			Iterator<String> iterator = dlSize.keys();
			long time_ = 1;
			for (; iterator.hasNext();) {
				String key = iterator.next();
				double size_ = dlSize.getDouble(key);
				if (dlTime.has(key)) {
					time_ = dlTime.getLong(key);
				} else {
					time_ = 1;
				}
				dlSpeed.put(key, (int) ((size_) / (time_)));
			}
			data.put(KeyConst.KEY_DL_SPEED, dlSpeed);
			// 线路下载平均速度
			JSONObject dlSpeedLinkAvg = new JSONObject();
			// Computed from the same dlSize and dlTime objects by the same loop, so its values
			// equal those in KEY_DL_SPEED.
			iterator = dlSize.keys();
			time_ = 1;
			for (; iterator.hasNext();) {
				String key = iterator.next();
				double size_ = dlSize.getDouble(key);
				if (dlTime.has(key)) {
					time_ = dlTime.getLong(key);
				} else {
					time_ = 1;
				}
				dlSpeedLinkAvg.put(key, (int) ((size_) / (time_)));
			}
			data.put(KeyConst.KEY_DL_SPEED_LINK_AVG, dlSpeedLinkAvg);
			// Counts are copied as they are. A transfer count of total minus validate is added,
			// and a missing count is treated as 0.
			JSONObject fileNum = new JSONObject();
			for (String key : mFileNum.keySet())
				fileNum.put(key, mFileNum.get(key));
			// 还需添加中转的资源 TOTAL- VALIDATE =transfer
			int total = 0;
			if (mFileNum.get(KeyConst.KEY_TOTAL) != null) {
				total = mFileNum.get(KeyConst.KEY_TOTAL).intValue();
			}
			int validte = 0;
			if (mFileNum.get(KeyConst.KEY_VALIDATE) != null) {
				validte = mFileNum.get(KeyConst.KEY_VALIDATE).intValue();
			}
			fileNum.put(KeyConst.KEY_TRANSFER, total - validte);
			data.put(KeyConst.KEY_FILENUM, fileNum);
			int finish = 0;
			if (mFileNum.get(KeyConst.KEY_FINISH) != null) {
				finish = mFileNum.get(KeyConst.KEY_FINISH).intValue();
			}

			// Integer percent, for example 3 finished of 8 gives 37. It is skipped when the total
			// is 0, which avoids dividing by zero, and the value is stored back into
			// mCompleteRate.
			if (total != 0) {
				mCompleteRate = (finish * 100) / total;
				data.put(KeyConst.KEY_COMPLETE_RATE, mCompleteRate);
			}

			// 记录更新的时间
			JSONObject detectJSONObject = new JSONObject();
			// Milliseconds at build time. A mDetectData entry with the same key would replace it,
			// because the loop writes afterwards.
			detectJSONObject.put(KeyConst.KEY_PUSH_TIME,
					System.currentTimeMillis());
			String pKey = "";
			String pValue = "";
			for (String key : mDetectData.keySet()) {
				pKey = key;
				pValue = mDetectData.get(key);
				detectJSONObject.put(pKey, pValue);

			}
			data.put(KeyConst.KEY_DETECT_DATA, detectJSONObject);
			
			data.put(KeyConst.KEY_MAC_ADDR, mMacAddr);
			data.put(KeyConst.KEY_APP_CHANNEL, mAppChannel);
			
			data.put(KeyConst.KEY_CPU_MODEL, mCpuModel);
			data.put(KeyConst.KEY_CPU_CLOCK_SPEED, mCpuClockspeed);
			data.put(KeyConst.KEY_IMEI, mImei);
			data.put(KeyConst.KEY_TRANSID, mTransid);
			data.put(KeyConst.KEY_UNISDK_VER, mUnisdkVer);
			data.put(KeyConst.KEY_UNI_CHANNEL_VER, mUniChannelVer);
			
		} catch (JSONException e) {
			LogUtil.e("ReportInfo", "日志上传模块---上传日志，异常=" + e);
			e.printStackTrace();
		} finally {
			isInProcess = false;
		}

		String strData = data.toString();
		// Stripping backslashes also removes escapes before quotes inside values.
		strData = strData.replaceAll("\\\\", "");
		return strData;
	}
/**
 * 获取ReportInfo的基本信息
 * */
	public String getBaseInfo() {
		// Emits the same device and network fields and the same time-zone rule as toString. It
		// also strips backslashes from the area zone, reports mTotalSize, and leaves out the
		// network switch and every map-based section.
		JSONObject data = new JSONObject();
		if (isInProcess)
			return data.toString();

		isInProcess = true;
		try {
			data.put(KeyConst.KEY_SESSIONID, mSessionid);
			data.put(KeyConst.KEY_DOWNLOADID, mDownloadid);
			data.put(KeyConst.KEY_UDID, mUdid);
			data.put(KeyConst.KEY_OS_NAME, mOsName);
			data.put(KeyConst.KEY_OS_VER, mOsVer);
			data.put(KeyConst.KEY_UDT_VER, mUdtVer);
			data.put(KeyConst.KEY_GAMECODE, mGameCode);
			// 处理东8区
			if (mTimeZone != null && mTimeZone.contains("+")
					&& mTimeZone.contains(":")) {
				String[] keys = mTimeZone.split("\\+|\\:");
				if (keys != null && keys.length > 2) {
					int result = 100;
					try {
						result = Integer.parseInt(keys[1]);
					} catch (Exception ex) {
						result = 100;
					}
					data.put(KeyConst.KEY_TIMEZONE, "+" + result);
				} else {
					data.put(KeyConst.KEY_TIMEZONE, mTimeZone);
				}
			} else {
				data.put(KeyConst.KEY_TIMEZONE, mTimeZone);
			}

			// Null stays null, and org.json drops a key whose value is null.
			data.put(KeyConst.KEY_AREAZONE, mAreaZone != null ? mAreaZone.replaceAll("\\\\", "")
					: mAreaZone);

			data.put(KeyConst.KEY_NETWORK, mNetWork);
			data.put(KeyConst.KEY_NETWORK_ISP, mNetworkIsp);
			data.put(KeyConst.KEY_NETWORK_SIGNAL, mNetworkSignal);
			data.put(KeyConst.KEY_CLI_IP, mCliIp);
			data.put(KeyConst.KEY_CLI_GATEWAY, mCliGateway);
			data.put(KeyConst.KEY_CLI_DNS, mCliDns);
			if (!TextUtils.isEmpty(mCliDnscheck)
					&& "correct".equals(mCliDnscheck)) {
				data.put(KeyConst.KEY_CLI_DNSCHECK, 1);
			} else {
				data.put(KeyConst.KEY_CLI_DNSCHECK, 0);
			}
			if (-1 != mLocalGwRtt) {
				data.put(KeyConst.KEY_LOCALGW_RTT, mLocalGwRtt);
			}
			if (-1 != mLocalGwLoss) {
				data.put(KeyConst.KEY_LOCALGW_LOSS, mLocalGwLoss);
			}
			data.put(KeyConst.KEY_MOBILE_TYPE, mMobileType);
			data.put(KeyConst.KEY_TOTAL_SIZE, mTotalSize);
			data.put(KeyConst.KEY_STATUS, mStatus);
			data.put(KeyConst.KEY_LOG_TEST, mLogTest);
			
			data.put(KeyConst.KEY_MAC_ADDR, mMacAddr);
			data.put(KeyConst.KEY_APP_CHANNEL, mAppChannel);
			
			data.put(KeyConst.KEY_CPU_MODEL, mCpuModel);
			data.put(KeyConst.KEY_CPU_CLOCK_SPEED, mCpuClockspeed);
			data.put(KeyConst.KEY_IMEI, mImei);
			data.put(KeyConst.KEY_TRANSID, mTransid);
			data.put(KeyConst.KEY_UNISDK_VER, mUnisdkVer);
			data.put(KeyConst.KEY_UNI_CHANNEL_VER, mUniChannelVer);
		} catch (JSONException e) {
			LogUtil.e("ReportInfo", "日志上传模块---上传日志，异常=" + e);
			e.printStackTrace();
		}

		// Reset after the catch rather than in a finally block.
		isInProcess = false;
		return data.toString().replaceAll("\\\\", "");
	}

	/**
	 * Plain per-instance boolean shared by toString and getBaseInfo.
	 */
	private boolean isInProcess = false;

	/**
	 * Creates the instance on the first call, or on the first call after clear.
	 */
	public static ReportInfo getInstance() {
		if (sReportInfo == null) {
			sReportInfo = new ReportInfo();
		}
		return sReportInfo;
	}

	/**
	 * Returns the raw map key, not the renamed form, of a server list containing ip. mSvrIps is
	 * searched first, and mHttpdnsIps only when nothing matched. The break leaves only the inner
	 * loop, so when several lists hold the ip, the last key in iteration order wins. Returns null
	 * when no list contains the ip.
	 */
	public String getChannel(String ip) {
		String channel = null;
		if (mSvrIps != null) {
			for (String key : mSvrIps.keySet()) {
				ArrayList<String> list = mSvrIps.get(key);
				for (String svrIp : list) {
					if (svrIp.equals(ip)) {
						channel = key;
						break;
					}
				}
			}
		}

		if (channel == null) {
			// 更新httpdns -ip列表
			if (mHttpdnsIps != null) {
				for (String key : mHttpdnsIps.keySet()) {
					ArrayList<String> list = mHttpdnsIps.get(key);
					for (String svrIp : list) {
						if (svrIp.equals(ip)) {
							channel = key;
							break;
						}
					}
				}
			}
		}
		return channel;
	}

	/**
	 * Only drops the static reference. Existing holders keep the old object, and the next
	 * getInstance starts with empty maps.
	 */
	public void clear() {
		if(sReportInfo != null){//若对象不为空则释放资源
			sReportInfo = null;
		}
	}

	/**
	 * Logs the ReplacebyPatch class name at verbose level under the tag "patch".
	 */
	private void supportPatch() {
		LogUtil.v("patch", ReplacebyPatch.class.toString());
	}

	/**
	 * Pairs a file URL with a JSON array of IPs. toString throws NullPointerException when mIp is
	 * null.
	 */
	static public class FaildFileInfoUnit {
		public String mUrl;
		public JSONArray mIp;

		public FaildFileInfoUnit(String url, JSONArray ip) {
			mUrl = url;
			mIp = ip;
		}

		public String toString() {
			return "Url=" + mUrl + ", Ip=" + mIp.toString();
		}
	}

}
