/*
 * Configures the unisdkdctool library from a JSON string and then starts it. startDctool first
 * initialises the library with the stored context and this object as listener, resets its document
 * and fixes the region. It then walks every JSON key: known names go to dedicated setters, two
 * numeric fields and three flag-like fields are parsed as integers, and every other key is passed
 * to ntSetProp by name. A handful of performance keys are set once more after the loop, and
 * ntStart runs only if nothing threw. onUploadID is the listener callback and only logs what the
 * library reports.
 */
package com.netease.z3.android;

import android.content.Context;
import android.util.Log;

import com.netease.unisdk.dctool.unisdkdctool;
import com.netease.unisdk.dctool.unisdkdctoolListener;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Dctool implements unisdkdctoolListener {
    /**
     * Context handed to ntInitConfigOfdctool on every startDctool call.
     */
    private Context m_context;

    public Dctool(Context context) {
        m_context = context;
    }
    /**
     * Expects a JSON object string such as {"ProductName":"x","ServerPort":4000}. Keys are applied
     * in the JSONObject's iteration order, and a failure partway leaves the setters already called
     * in effect while skipping ntStart.
     */
    public void startDctool(String json_) {
        unisdkdctool.ntInitConfigOfdctool(m_context, this);
        // Runs after init and before any key is applied, so whatever it clears cannot wipe the
        // values set below.
        unisdkdctool.ntResetDocument();
        // The region is fixed here; no JSON key maps to ntSetRegion, so the input cannot change
        // it.
        unisdkdctool.ntSetRegion(2);
        try {
            JSONObject json = new JSONObject(json_);
            // Each branch ends in continue, so a key matches at most one setter and reaches the
            // generic ntSetProp fallback only when no name matched.
            Iterator<?> it = json.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (key.equals("OpenLog")) {
                    // Only the exact text "true" enables logging; "True", "1" or any other value
                    // turns it off.
                    boolean logOpen = "true".equals(json.getString("OpenLog"));
                    unisdkdctool.ntSetLogOpen(logOpen);
                    continue;
                }
                if (key.equals("ProductName")) {
                    unisdkdctool.ntSetProduct(json.getString("ProductName"));
                    continue;
                }
                if (key.equals("ChannelName")) {
                    unisdkdctool.ntSetChannelName(json.getString("ChannelName"));
                    continue;
                }
                if (key.equals("GroupId")) {
                    unisdkdctool.ntSetGroupId(json.getString("GroupId"));
                    continue;
                }
                if (key.equals("UserName")) {
                    unisdkdctool.ntSetUserName(json.getString("UserName"));
                    continue;
                }
                if (key.equals("UserId")) {
                    unisdkdctool.ntSetUserId(json.getString("UserId"));
                    continue;
                }
                if (key.equals("ServerName")) {
                    unisdkdctool.ntSetServerName(json.getString("ServerName"));
                    continue;
                }
                if (key.equals("ServerIP")) {
                    unisdkdctool.ntSetServerIP(json.getString("ServerIP"));
                    continue;
                }
                if (key.equals("ServerPort")) {
                    // Read with getInt, so a value that cannot be read as an integer throws
                    // JSONException and stops the whole configuration before ntStart.
                    unisdkdctool.ntSetServerPort(json.getInt("ServerPort"));
                    continue;
                }
                if (key.equals("ServerListURL")) {
                    unisdkdctool.ntSetServerListURL(json.getString("ServerListURL"));
                    continue;
                }
                if (key.equals("PatchListURL")) {
                    unisdkdctool.ntSetPatchListURL(json.getString("PatchListURL"));
                    continue;
                }
                if (key.equals("PatchURL")) {
                    unisdkdctool.ntSetPatchURL(json.getString("PatchURL"));
                    continue;
                }
                if (key.equals("StartType")) {
                    unisdkdctool.ntSetStartType(json.getString("StartType"));
                    continue;
                }
                if (key.equals("ChannelSDKInitial")) {
                    // Integer flag: 1 means true, and 0, 2 or any other number means false. The
                    // same rule holds for the sign-in and payment flags below.
                    unisdkdctool.ntSetChannelSDKInitial(1 == json.getInt("ChannelSDKInitial") ? true : false);
                    continue;
                }
                if (key.equals("ChannelSDKSignIn")) {
                    unisdkdctool.ntSetChannelSDKSignIn(1 == json.getInt("ChannelSDKSignIn") ? true : false);
                    continue;
                }
                if (key.equals("ChannelSDKPayment")) {
                    unisdkdctool.ntSetChannelSDKPayment(1 == json.getInt("ChannelSDKPayment") ? true : false);
                    continue;
                }
                if (key.equals("Scene")) {
                    // Scene is passed as an int, unlike the string-valued properties.
                    unisdkdctool.ntSetScene(json.getInt("Scene"));
                    continue;
                }
                // The three customize_host keys go to separate manual URL setters, numbered to
                // match.
                if (key.equals("customize_host1")) {
                    unisdkdctool.ntSetManualURL1(json.getString("customize_host1"));
                    continue;
                }
                if (key.equals("customize_host2")) {
                    unisdkdctool.ntSetManualURL2(json.getString("customize_host2"));
                    continue;
                }
                if (key.equals("customize_host3")) {
                    unisdkdctool.ntSetManualURL3(json.getString("customize_host3"));
                    continue;
                }
                // From here down to file_num, each key is forwarded under its own name as a string
                // property, the same call the fallback below makes for unrecognised keys.
                if (key.equals("urs_result")) {
                    unisdkdctool.ntSetProp("urs_result", json.getString("urs_result"));
                    continue;
                }
                if (key.equals("gas_result")) {
                    unisdkdctool.ntSetProp("gas_result", json.getString("gas_result"));
                    continue;
                }
                if (key.equals("loginserver_result")) {
                    unisdkdctool.ntSetProp("loginserver_result", json.getString("loginserver_result"));
                    continue;
                }
                if (key.equals("gameserver_result")) {
                    unisdkdctool.ntSetProp("gameserver_result", json.getString("gameserver_result"));
                    continue;
                }
                if (key.equals("time_cost")) {
                    unisdkdctool.ntSetProp("time_cost", json.getString("time_cost"));
                    continue;
                }
                if (key.equals("error_log")) {
                    unisdkdctool.ntSetProp("error_log", json.getString("error_log"));
                    continue;
                }
                if (key.equals("file_size")) {
                    unisdkdctool.ntSetProp("file_size", json.getString("file_size"));
                    continue;
                }
                if (key.equals("dl_speed")) {
                    unisdkdctool.ntSetProp("dl_speed", json.getString("dl_speed"));
                    continue;
                }
                if (key.equals("file_md5")) {
                    unisdkdctool.ntSetProp("file_md5", json.getString("file_md5"));
                    continue;
                }
                if (key.equals("patch_version")) {
                    unisdkdctool.ntSetProp("patch_version", json.getString("patch_version"));
                    continue;
                }
                if (key.equals("http_code")) {
                    unisdkdctool.ntSetProp("http_code", json.getString("http_code"));
                    continue;
                }
                if (key.equals("file_md5_result")) {
                    unisdkdctool.ntSetProp("file_md5_result", json.getString("file_md5_result"));
                    continue;
                }
                if (key.equals("scene_id")) {
                    unisdkdctool.ntSetProp("scene_id", json.getString("scene_id"));
                    continue;
                }
                if (key.equals("scene_location")) {
                    unisdkdctool.ntSetProp("scene_location", json.getString("scene_location"));
                    continue;
                }
                if (key.equals("lag_frame_rate")) {
                    unisdkdctool.ntSetProp("lag_frame_rate", json.getString("lag_frame_rate"));
                    continue;
                }
                if (key.equals("frame_rate_avg")) {
                    unisdkdctool.ntSetProp("frame_rate_avg", json.getString("frame_rate_avg"));
                    continue;
                }
                if (key.equals("play_stage")) {
                    unisdkdctool.ntSetProp("play_stage", json.getString("play_stage"));
                    continue;
                }
                if (key.equals("lag_time")) {
                    unisdkdctool.ntSetProp("lag_time", json.getString("lag_time"));
                    continue;
                }
                if (key.equals("url")) {
                    unisdkdctool.ntSetProp("url", json.getString("url"));
                    continue;
                }
                if (key.equals("file_num")) {
                    unisdkdctool.ntSetProp("file_num", json.getString("file_num"));
                    continue;
                }
                // Any key not listed above, for example "device":"x", becomes ntSetProp("device",
                // "x"), so new properties need no code change here.
                unisdkdctool.ntSetProp(key, json.getString(key));
            }

            // opt returns null only for absent keys, so each of these seven properties is set
            // again only when present. Since the loop already set them, this makes them the last
            // values passed before ntStart.
            if (json.opt("frame_rate_avg") != null) {
                unisdkdctool.ntSetProp("frame_rate_avg", json.getString("frame_rate_avg"));
            }

            if (json.opt("dp") != null) {
                unisdkdctool.ntSetProp("dp", json.getString("dp"));
            }

            if (json.opt("faces") != null) {
                unisdkdctool.ntSetProp("faces", json.getString("faces"));
            }

            if (json.opt("render_frame_time") != null) {
                unisdkdctool.ntSetProp("render_frame_time", json.getString("render_frame_time"));
            }

            if (json.opt("particle_count") != null) {
                unisdkdctool.ntSetProp("particle_count", json.getString("particle_count"));
            }

            if (json.opt("model_dp") != null) {
                unisdkdctool.ntSetProp("model_dp", json.getString("model_dp"));
            }

            if (json.opt("model_faces") != null) {
                unisdkdctool.ntSetProp("model_faces", json.getString("model_faces"));
            }

            // Reached only when every key above was applied without an exception.
            unisdkdctool.ntStart();
        } catch (JSONException ex) {
            Log.i("DcTool", "DCTOOL call neox fail: " + ex.getMessage());
        } catch(Exception ex) {
            Log.i("DcTool", "DCTOOL call neox fail: " + ex.getMessage());
        }
    }

    /**
     * Listener callback from unisdkdctool; the reported ID is only logged, under the DcTool tag.
     */
    @Override
    public void onUploadID(String s) {
        Log.i("DcTool", s);
    }
}
