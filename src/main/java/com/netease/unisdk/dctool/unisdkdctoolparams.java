/*
 * A mutable holder for data-collection settings: a type code, server hosts and flags, device and
 * user details, login and init results, scene and server info, and a map of free-form properties.
 * Callers fill it through setters and read it back through getters, and nothing here checks values
 * or ties fields to the type. clone gives a copy whose property map is its own, while reset sets
 * each field to zero, false or an empty string and empties the map in place. String fields stay
 * null after construction until a setter or reset assigns them.
 */
package com.netease.unisdk.dctool;

import java.util.Map;
import java.util.TreeMap;

/**
 * 数据采集插件参数类
 */
public class unisdkdctoolparams implements Cloneable {
	
	//! 数据采集日志类型
    private int type;
    /**
     * Like every string field here, this is null on a new object and becomes an empty string only
     * after reset.
     */
    private String patchlisturl;//补丁列表网址
    //自定义属性
    private Map<String, String> prop;//其他自定义属性

    // <type :1>
    //! 是否开启数据采集日志
    private boolean logopen;
    //! 是否启用https服务器地址
    private boolean usehttps;
    //! 大数据日志验证服务器地址
    private String saurl;
    //! 大数据日志地址1
    private String customize_host1;
    //! 大数据日志地址2
    private String customize_host2;
    //! 大数据日志地址3
    private String customize_host3;
    //! 大数据日志组别信息
    private String groupid;
    //! [Reserved]
    private String regionurl;
    //! [Reserved]
    private String uploadurl;
    /*Common Param--- Need if used in any type*/
    //! 区域信息
    private int region;
    //! 产品名
    private String product;
    //type :2   设备操作系统
    private String os;
    //! 操作系统版本号
    private String osversion;
    //! 设备型号
    private String mobiletype;
    //! 网络类型
    private String networktype;
    //! 启动类型
    private String starttype;
    //! 用户名
    private String username;
    //! 用户id
    private String userid;
    //device
    //! 设备id
    private String deviceid;
    // type :3
    //! 登陆渠道名称
    private String channelname;
    //! 登陆结果
    private boolean signinresult;
    //! 初始化结果
    private boolean initresult;
    //! 是否为支付
    private boolean payment;
    //type: 4,5 in game or only start game
    //! 场景id
    private int scene;
    //! 服务器名称
    private String servername;
    //! 服务器ip地址
    private String serverip;
    //! 服务器端口号
    private int serverport;
    
    /*More free format custom*/
    
    //! [Reserved]
    private String serverlisturl;
    //! [Reserved]
    private String patchurl;//补丁内容网址

    /**
     * The constructor creates only the property map and leaves all other fields at their Java
     * defaults.
     */
    public unisdkdctoolparams()
    {
        // A TreeMap keeps keys sorted: adding "b" then "a" gives iteration order "a", "b". With
        // natural ordering it rejects null keys.
        prop = new TreeMap<>();
    }
    

    /**
     * Object.clone copies every field, so immutable strings and primitives are shared as they are.
     * The map is replaced below so that edits to one object's properties do not reach the other.
     */
    @Override
    public unisdkdctoolparams clone() {
        unisdkdctoolparams o = null;
        // The catch is required because Object.clone declares the checked exception. Since the
        // class implements Cloneable, super.clone is not expected to throw it, and o stays null
        // only in that case.
        try {
            o = (unisdkdctoolparams) super.clone();
            // The copy is always a TreeMap, so a HashMap passed in through setProp comes out of
            // clone sorted. putAll needs prop to be non-null.
            o.prop = new TreeMap<>();
            o.prop.putAll(this.prop);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Unlike the constructor, this leaves strings empty rather than null, so null checks on
     * getters give different answers before and after reset.
     */
    public void reset() {
        // Clears the same map instance in place. A map handed in through setProp, or held from
        // getProp, is emptied for every holder of it.
        prop.clear();
        type = 0;
        logopen = false;
        usehttps = false;
        saurl = "";
        customize_host1 = "";
        customize_host2 = "";
        customize_host3 = "";
        groupid = "";
        regionurl = "";
        uploadurl = "";
        region = 0;
        product = "";
        os = "";
        osversion = "";
        mobiletype = "";
        networktype = "";
        starttype = "";
        username = "";
        userid = "";
        deviceid = "";
        channelname = "";
        signinresult = false;
        initresult = false;
        payment = false;
        scene = 0;
        servername = "";
        serverip = "";
        serverport = 0;
        serverlisturl = "";
        patchurl = "";
        // This field is declared near the top but reset last. A newly added field needs its own
        // line here, or it survives reset.
        patchlisturl = "";
    }

    /**
     * The type code is stored as given. The field comments group fields under types 1 to 5, but no
     * code here checks a value or clears fields that do not belong to it.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPatchlisturl() {
        return patchlisturl;
    }

    public void setPatchlisturl(String patchlisturl) {
        this.patchlisturl = patchlisturl;
    }

    public boolean isLogopen() {
        return logopen;
    }

    public void setLogopen(boolean logopen) {
        this.logopen = logopen;
    }

    public boolean isUsehttps() {
        return usehttps;
    }

    public void setUsehttps(boolean usehttps) {
        this.usehttps = usehttps;
    }

    public String getSaurl() {
        return saurl;
    }

    public void setSaurl(String saurl) {
        this.saurl = saurl;
    }

    public String getCustomize_host1() {
        return customize_host1;
    }

    public void setCustomize_host1(String customize_host1) {
        this.customize_host1 = customize_host1;
    }

    public String getCustomize_host2() {
        return customize_host2;
    }

    public void setCustomize_host2(String customize_host2) {
        this.customize_host2 = customize_host2;
    }

    public String getCustomize_host3() {
        return customize_host3;
    }

    public void setCustomize_host3(String customize_host3) {
        this.customize_host3 = customize_host3;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getRegionurl() {
        return regionurl;
    }

    public void setRegionurl(String regionurl) {
        this.regionurl = regionurl;
    }

    public String getUploadurl() {
        return uploadurl;
    }

    public void setUploadurl(String uploadurl) {
        this.uploadurl = uploadurl;
    }

    public int getRegion() {
        return region;
    }

    /**
     * No range check is made. 0 is both the default and the reset value.
     */
    public void setRegion(int region) {
        this.region = region;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getMobiletype() {
        return mobiletype;
    }

    public void setMobiletype(String mobiletype) {
        this.mobiletype = mobiletype;
    }

    public String getNetworktype() {
        return networktype;
    }

    public void setNetworktype(String networktype) {
        this.networktype = networktype;
    }

    public String getStarttype() {
        return starttype;
    }

    public void setStarttype(String starttype) {
        this.starttype = starttype;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getChannelname() {
        return channelname;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    /**
     * Like the other flags, this is false by default and after reset, so an unset result reads the
     * same as a failed one.
     */
    public boolean isSigninresult() {
        return signinresult;
    }

    public void setSigninresult(boolean signinresult) {
        this.signinresult = signinresult;
    }

    public boolean isInitresult() {
        return initresult;
    }

    public void setInitresult(boolean initresult) {
        this.initresult = initresult;
    }

    public boolean isPayment() {
        return payment;
    }

    public void setPayment(boolean payment) {
        this.payment = payment;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getServerip() {
        return serverip;
    }

    public void setServerip(String serverip) {
        this.serverip = serverip;
    }

    public int getServerport() {
        return serverport;
    }

    /**
     * Stored as any int without a port-range check. 0 marks both a new object and a reset one.
     */
    public void setServerport(int serverport) {
        this.serverport = serverport;
    }

    public String getServerlisturl() {
        return serverlisturl;
    }

    public void setServerlisturl(String serverlisturl) {
        this.serverlisturl = serverlisturl;
    }

    public String getPatchurl() {
        return patchurl;
    }

    public void setPatchurl(String patchurl) {
        this.patchurl = patchurl;
    }

    /**
     * If setProp(null) left the field null, a new empty TreeMap is created here, so this getter
     * never returns null. The live map is returned, so writes to it change this object directly.
     */
    public Map<String, String> getProp() {
        if (prop == null) {
            prop = new TreeMap<>();
        }
        return prop;
    }

    /**
     * Keeps the caller's map by reference without copying it. Later changes by the caller show
     * through getProp, and reset clears the caller's map too.
     */
    public void setProp(Map<String, String> prop) {
        this.prop = prop;
    }
}
