/*
 * Decides how a page URL should be opened and builds the routing data for it, using fixed URL
 * tables and a route table that can be updated remotely. The classification methods parse a URL
 * with the project's URL class and compare its host and path against URL_ALL_NATIVE_PAGE,
 * URL_NATIVIE_DEVICE_PAGE or fixed hosts. convertCbUrl swaps in a navUrl target when the running
 * app version passes the androidVer check. getNativeModelBean and jointUrl turn these results into
 * a ModelBean type, uri and pt, where pt 0 marks a device panel. Route configuration comes from
 * the asset file or the "alinkPackages" config and is registered with TargetManager by
 * updateTargetMap or updateTarget, while getMatchResult turns a URI into an Intent by asking the
 * sub-routers in ArouterConfig, BaseRouter first.
 */
package com.aliyun.alink.page.pageroutor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.acache.ocache.utils.VersionTool;
import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.configmanager.SimpleConfigManager;
import com.aliyun.alink.open.RouterConfigUpdateTask;
import com.aliyun.alink.page.pageroutor.bean.BaseRouterBean;
import com.aliyun.alink.page.pageroutor.bean.LayoutItem;
import com.aliyun.alink.page.pageroutor.bean.ModelBean;
import com.aliyun.alink.page.pageroutor.bean.RouterBean;
import com.aliyun.alink.page.pageroutor.bean.RouterResult;
import com.aliyun.alink.page.pageroutor.bean.SingleRouter;
import com.aliyun.alink.page.pageroutor.listener.ISingleRouterListener;
import com.aliyun.alink.page.pageroutor.listener.PanelListener;
import com.aliyun.alink.page.pageroutor.plugin.IPanelPlugin;
import com.aliyun.alink.page.pageroutor.plugin.PanelPluginManager;
import com.aliyun.alink.page.pageroutor.url.URL;
import com.aliyun.alink.utils.ALog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static. Order inside the tables below matters, because every lookup stops at the
 * first entry that matches.
 */
public class ARouterUtil {

    /**
     * Log tag passed to every ALog call in this class.
     */
    public static final String TAG = "ARouterUtil";

    /**
     * getRouterConfig reads the same "alinkPackages" key through its own literal, so the two must
     * change together.
     */
    public static final String GROUP = "alinkPackages";

    // common page url
    public static final String PAGE_URL_DEVICE_H5 = "https://api.alink.aliyun.com/common/router";
    /**
     * The page URLs from here down are matched by host and path only, so an input with an http,
     * https or alink scheme hits a table entry that uses any one of those three schemes.
     */
    public static final String PAGE_URL_HOME3_DEVICE = "https://h5.m.taobao.com/app/alinkcenter/app.html";
    public static final String PAGE_URL_HOME3_DEVICE_TEST = "https://open.alink.aliyun.com/openapi/alink.php";
    public static final String PAGE_URL_HOME3_FUN = "alink://local/home3/fun.html";
    public static final String PAGE_URL_HOME3_MSG = "alink://local/home3/msg.html";
    public static final String PAGE_URL_MARKET_STORE = "https://act.yun.taobao.com/markets/alink/store.php";
    public static final String PAGE_URL_ADDDEVICE = "https://h5.m.taobao.com/app/alinkcenter/alinkadddevice/app.html";// 设备添加
    public static final String PAGE_URL_OTA = "https://act.yun.taobao.com/market/yunos/alink_nav_ota.php";
    public static final String PAGE_URL_REMARK = "alink://alinkadddevice/remarks.html";// 备注名
    public static final String PAGE_URL_ADD_SPECIAL_DEVICE = "alink://alinkadddevice/addspecial.html";
    public static final String PAGE_URL_ADD_DEVICE_CATELIST = "alink://local/add_device/category_detail_list";// 分类
    public static final String PAGE_URL_BLE_SEARCH = "https://act.yun.taobao.com/market/yunos/alink_ble_search_device.php";//搜索设备
    public static final String PAGE_URL_COOKBOOKHOME = "alink://cookbook/homelist.html";//做菜首页
    public static final String PAGE_URL_COOKBOOKDETAIL = "alink://cookbook/detail";//做菜详情页
    public static final String PAGE_URL_GUIDE_DEVICE_NORMAL = "https://act.yun.taobao.com/guide/device_normal.php";
    public static final String RAGE_URL_FAMILY_LIST= "https://aliplus.yunos.com/router/family";
    public static final String PAGE_URL_GUIDE_DEVICE_NORMAL2="https://api.alink.aliyun.com/router/mydevice";
    public static final String RAGE_URL_GUIDE_DEVICE_NORMAL3="https://aliplus.yunos.com/approuter/mydevice";

    public static final String PAGE_URL_GUIDE_HOME_LIST = "https://act.yun.taobao.com/guide/home_list.php";
    public static final String PAGE_URL_GUIDE_TAG = "https://act.yun.taobao.com/guide/tag.php";
    public static final String PAGE_URL_GUIDE_MAP= "https://act.yun.taobao.com/guide/map.php";
    public static final String PAGE_URL_GUIDE_ROOM_SIZE= "https://act.yun.taobao.com/guide/room_size.php";
    public static final String PAGE_URL_GUIDE_SET_ROOM= "https://act.yun.taobao.com/guide/set_room.php";
    public static final String PAGE_URL_GUIDE_SELECT_ADDR_LIST= "https://act.yun.taobao.com/guide/select_addr_list.php";

    public static final String PAGE_URL_GUIDE_FULL_SCREENMAP = "https://act.yun.taobao.com/guide/full_screenmap.php";

    public static final String PAGE_URL_GUIDE_HOME_INFO_MAP = "https://act.yun.taobao.com/guide/home_info_map.php";

    public static final String PAGE_URL_COOKBOOKMINE = "alink://cookbook/MyCookbook.html";//我的菜谱页面

    public static final String RAGE_URL_CCHELPER_DIALOG = "alink://com.aliyun.alink.page.cchelper/dialog";

    public static final String PAGE_URL_DEVICE_ALI_IPC = "https://act.yun.taobao.com/market/yunos/alinkapp_ipc.php";
    public static final String PAGE_URL_DEVICE_ROUTER3 = "https://act.yun.taobao.com/market/yunos/alinkapp_router3.php";
    public static final String PAGE_URL_DEVICE_SANDBOX_DOUGLAS = "alink://soundbox/opensoundboxpage.html";
    public static final String PAGE_URL_DEVICE_SANDBOX_THOMAS = "https://gaic.alicdn.com/tms/soundbox/thomas.html";
    public static final String PAGE_URL_DEVICE_SOUND_BOX_DOUGLAS_V2 = "https://soundbox/douglasv2.html";//u盘播放
    public static final String PAGE_URL_DEVICE_SOUND_BOX_DOUGLAS_V2_PLAY = "https://soundbox/douglasv2/play.html";//本地歌曲播放
    public static final String PAGE_URL_DEVICE_SOUND_BOX_DOUGLAS_RINGTONE = "https://soundbox/douglas/ringtone.html";//铃声提醒
    public static final String PAGE_URL_DEVICE_ROUTER_SETTING = "https://act.yun.taobao.com/market/yunos/alinkapp_router_setting.php";
    public static final String PAGE_URL_DEVICE_ROUTER_WIFISWITCH = "https://act.yun.taobao.com/market/yunos/alinkapp_router_wifiswitch.php";
    public static final String PAGE_URL_DEVICE_ROUTER_COMBINE = "https://act.yun.taobao.com/market/yunos/alinkapp_router_combine.php";
    public static final String PAGE_URL_DEVICE_ROUTER_CHILD = "alink://router/childrenplan.html";
    public static final String PAGE_URL_UPGRADE_GUIDE = "alink://local/upgrade/guide";

    public static final String PAGE_URL_HEALTH_ROOT = "alink://router/health/index";
    public static final String PAGE_URL_HEALTH_RUN = "alink://router/health/servicepanel?service=2";
    public static final String PAGE_URL_FAMILY_EDIT = "alink://router/family/edit";
    public static final String PAGE_URL_SCENE_HOME_LIST = "alink://local/scene/homelist.php";
    public static final String PAGE_URL_SCENE_DETAIL = "alink://local/scene/detailinfo.php";
    public static final String PAGE_URL_SCENE_MY_LIST = "alink://local/scene/my/scenelist.php";
    public static final String PAGE_URL_SCENE_ADD_LIST = "alink://local/scene/add.php";
    public static final String PAGE_URL_AUTO_LIST = "alink://local/auto/autolist.php";
    public static final String PAGE_URL_LOGIN = "alink://router/login";
    public static final String PAGE_URL_SECURITY_HOME = "alink://router/security/index";

    public static final String PAGE_URL_SCAN = "alink://local/scan.html";

    public static final String PAGE_URL_TIMING_LIST = "alink://local/timing.html";


    public static final String PAGE_URL_WEB_EXTERNAL = "alink://web/external.html";
    public static final String PAGE_URL_WEB_EXTERNAL_LOTTERY = "alink://web/external/lotteryweb.html";

    public static final String PAGE_URL_ROOM_LIST = "alink://room/roomList";
    public static final String PAGE_URL_ROOM_HOME = "alink://room/roomHome";
    public static final String PAGE_URL_ROOM_DETAIL = "alink://room/roomDetail";
    public static final String PAGE_URL_ROOM_EDIT_NAME = "alink://room/editRoomName";
    public static final String PAGE_URL_ROOM_EDIT_AREA = "alink://room/editRoomArea";
    public static final String PAGE_URL_ROOM_DEVICE_LIST = "alink://room/roomDeviceList";
    public static final String PAGE_URL_ROOM_DEVICE_CHANGE = "alink://room/deviceChangeRoom";
    public static final String PAGE_URL_ROOM_ADD_ROOM = "alink://room/addRoom";
    public static final String PAGE_URL_ROOM_MANAGE = "alink://room/roomManage";

    public static final String PAGE_URL_DEVICE_GUIDE = "alink://local/guide/device";

    public static final String PAGE_URL_DEVICE_GUIDE_HTTPS = "https://act.yun.taobao.com/guide/device_house.php";
    public static final String PAGE_URL_DEVICE_GUIDE_HOUSE_CHOOSE = "alink://local/guide/device/house";
    public static final String PAGE_URL_DEVICE_GUIDE_EDIT = "alink://local/guide/device/edit";
    public static final String PAGE_URL_MINE = "alink://local/home3/mine";

    public static final String PAGE_URL_ADD_HOME_SUCCESS = "alink://local/home4/addhome_success";

    public static final String PAGE_URL_CMD_PANEL = "alink://local/home4/cmd_panel";

    public static final String PAGE_URL_LOCATION = "https://act.yun.taobao.com/market/yunos/location.php";

    public static final String PAGE_URL_WELCOME = "alink://local/welcome.html";

    public static final String PAGE_URL_SPEECH = "https://alinkapp/speech.html";

    public static final String RN_TYPE = "RN";
    public static final String H5_TYPE = "H5";

    public static final String ACTION_NAVIGATION = "com.aliyun.alink.action.navigation";
    public static final String ACTION_NAVIGATION_WEB = "com.aliyun.alink.action.navigation.web";

    public static final String SP_AROUTER_CONFIG_UPDATETIME = "arouter_config_time";
    public static final String AROUTER_CONFIG_UPDATETIME = "arouter_updatetime";
    private static final String DEVICE_PAGE_LAYOUT_IPC_ALI = "AliLiveStreamingIPC";
    private static final String DEVICE_PAGE_LAYOUT_ROUTER3= "router_3.0";
    private static final String DEVICE_PAGE_LAYOUT_ROUTER_CHILD= "router_children";
    private static final String DEVICE_PAGE_LAYOUT_ROUTER_COMBINE= "router_combine";
    private static final String DEVICE_PAGE_LAYOUT_SOUNDBOX_DOUGLAS = "soundbox_douglas";
    private static final String DEVICE_PAGE_LAYOUT_SOUNDBOX_THOMAS = "soundbox_thomas";

    private static final String NORMAL_PAGE_LAYOUT_OTA = "ota";

    /**
     * Set by getNativeModelBean for URLs found in URL_ALL_NATIVE_PAGE, and by jointUrl for ALINK
     * route items.
     */
    public static final String ALINK_TYPE = "ALINK";

    /**
     * supportUrl tests only this bare prefix, while convertCbUrl and getNativeModelBean require
     * REACT_START with "://", so "reactx" passes the first test but not the second.
     */
    public static final String SCHEME_REACT = "react";//做菜的scheme
    public static final String REACT_START = "react://";

    /**
     * navUrl carries the redirect target and androidVer the version passed to VersionTool.compare.
     * iosVer is never read here; convertCbUrl and getParamsFromUrl only strip it along with the
     * other two.
     */
    public static final String URL_ARGS_NAVIGATE_URL = "navUrl";
    public static final String URL_ARGS_APK_VERSION_IOS = "iosVer";
    public static final String URL_ARGS_APK_VERSION_ANDROID = "androidVer";

    /**
     * getModelFromUrl turns a URL on this host into its path without the leading slash, so this
     * code gives the model name "PRScene".
     */
    public static final String AROUTER_SCENE_CODE = "alink://p.aliplus.com/PRScene";
    public static final String AROUTER_DEVICE_ACCOUNT_CODE="alink://p.aliplus.com/rn-device-account";
    public static final String AROUTER_CODE_PREFIX="alink://p.aliplus.com/";

    /**
     * Searched by isInternalNativePageUrl. An entry matches when the tested URL's host plus path
     * equals the text right after the entry's scheme, with any trailing text allowed. Adding a URL
     * here makes getNativeModelBean type it ALINK.
     */
    public static final String URL_ALL_NATIVE_PAGE[] = new String[]{
            PAGE_URL_HOME3_DEVICE,
            PAGE_URL_HOME3_DEVICE_TEST,
            PAGE_URL_HOME3_FUN,
            PAGE_URL_HOME3_MSG,
            PAGE_URL_MARKET_STORE,
            PAGE_URL_SPEECH,
            PAGE_URL_ADDDEVICE,
            PAGE_URL_OTA,
            PAGE_URL_REMARK,
            PAGE_URL_ADD_SPECIAL_DEVICE,
            PAGE_URL_ADD_DEVICE_CATELIST,
            PAGE_URL_BLE_SEARCH,
            PAGE_URL_COOKBOOKHOME,
            PAGE_URL_COOKBOOKDETAIL,
            PAGE_URL_GUIDE_DEVICE_NORMAL,
            PAGE_URL_GUIDE_HOME_LIST,
            PAGE_URL_GUIDE_TAG,
            PAGE_URL_GUIDE_MAP,
            PAGE_URL_GUIDE_ROOM_SIZE,
            PAGE_URL_GUIDE_SET_ROOM,
            PAGE_URL_GUIDE_SELECT_ADDR_LIST,

            PAGE_URL_GUIDE_DEVICE_NORMAL2,
            PAGE_URL_GUIDE_FULL_SCREENMAP,
            PAGE_URL_GUIDE_HOME_INFO_MAP,
            PAGE_URL_COOKBOOKMINE,
            RAGE_URL_GUIDE_DEVICE_NORMAL3,
            PAGE_URL_WEB_EXTERNAL_LOTTERY,

            PAGE_URL_DEVICE_H5,
            PAGE_URL_DEVICE_ALI_IPC,
            PAGE_URL_DEVICE_ROUTER3,
            PAGE_URL_DEVICE_SANDBOX_DOUGLAS,
            PAGE_URL_DEVICE_SANDBOX_THOMAS,
            PAGE_URL_DEVICE_SOUND_BOX_DOUGLAS_V2,
            PAGE_URL_DEVICE_SOUND_BOX_DOUGLAS_V2_PLAY,
            PAGE_URL_DEVICE_SOUND_BOX_DOUGLAS_RINGTONE,
            PAGE_URL_DEVICE_ROUTER_CHILD,
            PAGE_URL_DEVICE_ROUTER_SETTING,
            PAGE_URL_DEVICE_ROUTER_WIFISWITCH,
            PAGE_URL_DEVICE_ROUTER_COMBINE,
            RAGE_URL_FAMILY_LIST,
            PAGE_URL_HEALTH_ROOT,
            PAGE_URL_HEALTH_RUN,
            PAGE_URL_FAMILY_EDIT,
            PAGE_URL_SCENE_HOME_LIST,
            PAGE_URL_SCENE_DETAIL,
            PAGE_URL_SCENE_MY_LIST,
            PAGE_URL_SCENE_ADD_LIST,
            PAGE_URL_AUTO_LIST,
            PAGE_URL_LOGIN,
            RAGE_URL_CCHELPER_DIALOG,
            PAGE_URL_SECURITY_HOME,
            PAGE_URL_SCAN,
            PAGE_URL_TIMING_LIST,
            PAGE_URL_WEB_EXTERNAL,
            PAGE_URL_ROOM_LIST,
            PAGE_URL_ROOM_HOME,
            PAGE_URL_ROOM_DETAIL,
            PAGE_URL_ROOM_EDIT_NAME,
            PAGE_URL_ROOM_EDIT_AREA,
            PAGE_URL_ROOM_DEVICE_LIST,
            PAGE_URL_ROOM_DEVICE_CHANGE,
            PAGE_URL_ROOM_ADD_ROOM,
            PAGE_URL_ROOM_MANAGE,
            PAGE_URL_UPGRADE_GUIDE,

            PAGE_URL_DEVICE_GUIDE,
            PAGE_URL_DEVICE_GUIDE_HTTPS,
            PAGE_URL_DEVICE_GUIDE_HOUSE_CHOOSE,
            PAGE_URL_DEVICE_GUIDE_EDIT,

            PAGE_URL_MINE,

            PAGE_URL_ADD_HOME_SUCCESS,

            PAGE_URL_CMD_PANEL,

            PAGE_URL_LOCATION,

            PAGE_URL_WELCOME,
    };

    /**
     * Searched by isAlinkNativeDeviceUrl, where an entry must equal scheme plus host and path
     * exactly. Every entry is also in URL_ALL_NATIVE_PAGE, so getNativeModelBean first treats it
     * as native and then gives it pt 0 through localIsPanel.
     */
    public static final String URL_NATIVIE_DEVICE_PAGE[] = new String[] {
        PAGE_URL_DEVICE_ROUTER3,
        PAGE_URL_OTA,
        PAGE_URL_DEVICE_SANDBOX_DOUGLAS,
        PAGE_URL_DEVICE_SANDBOX_THOMAS,
        PAGE_URL_DEVICE_ALI_IPC,
        PAGE_URL_DEVICE_ROUTER_CHILD,
        PAGE_URL_DEVICE_ROUTER_SETTING,
        PAGE_URL_DEVICE_ROUTER_WIFISWITCH,
        PAGE_URL_DEVICE_ROUTER_COMBINE,
};
    /**
     * Read by getDevicePageUrlByLayout in array order, so the first entry whose layout and version
     * test passes wins. The OTA entry also appears in LAYOUT_ALL_NORMAL_PAGE.
     */
    public static final LayoutItem LAYOUT_ALL_DEVICE_PAGE[] = new LayoutItem[] {
            // device page
            new LayoutItem(DEVICE_PAGE_LAYOUT_SOUNDBOX_DOUGLAS, null, PAGE_URL_DEVICE_SANDBOX_DOUGLAS),// 小天
            new LayoutItem(DEVICE_PAGE_LAYOUT_SOUNDBOX_THOMAS, null, PAGE_URL_DEVICE_SANDBOX_THOMAS), // 托马斯
            new LayoutItem(DEVICE_PAGE_LAYOUT_IPC_ALI, null, PAGE_URL_DEVICE_ALI_IPC), // IPC
            new LayoutItem(DEVICE_PAGE_LAYOUT_ROUTER3, null, PAGE_URL_DEVICE_ROUTER3),//路由器设备3.0
            new LayoutItem(DEVICE_PAGE_LAYOUT_ROUTER_CHILD, null, PAGE_URL_DEVICE_ROUTER_CHILD),//儿童计划
            new LayoutItem(DEVICE_PAGE_LAYOUT_ROUTER_COMBINE, null, PAGE_URL_DEVICE_ROUTER_COMBINE),//路由器组合
            new LayoutItem(NORMAL_PAGE_LAYOUT_OTA, null, PAGE_URL_OTA),// ota
    };

    public static final LayoutItem LAYOUT_ALL_NORMAL_PAGE[] = new LayoutItem[] {
            new LayoutItem(NORMAL_PAGE_LAYOUT_OTA, null, PAGE_URL_OTA),// ota
    };


    /**
     * Accepted by supportUrl. For web URLs each entry is compared with the second-to-last host
     * label; for other strings it is compared with the start of the string.
     */
    public static final String[] SUPPORT_URL = new String[] {"taobao","tmall","suning","alitrip","yunos",
        "alijk","xiami", "aliyun", "alipay","tb"};

    /***
     * 判断页面是否为原生页面
     * @param pageUrl
     * @return
     *  false：H5页面  true：原生页面
     */
    public static boolean isNativePageUrl(String pageUrl){
        ALog.d(TAG, "isNativePageUrl(): " + pageUrl);
        boolean bRet = true;
        // Blank or whitespace-only input is never native.
        if(pageUrl == null || pageUrl.trim().length() == 0) {
            bRet = false;
        } else if(! isInternalNativePageUrl(pageUrl)){
            String realPageUrl = convertCbUrl(pageUrl);
            if(TextUtils.isEmpty(realPageUrl)){
                // 不是做菜是H5的情况
                bRet = false;
            } else {
                bRet = true;
            }
        }
        ALog.d(TAG, "isNativePageUrl(): " + bRet);
        return bRet;
    }

    /***
     * 判断URL是否为alink H5地址
     * @param pageUrl
     * @return
     */
    public static boolean isALinkH5Url(String pageUrl){

        // A parse failure is logged and treated as having no host, which gives false.
        if(TextUtils.isEmpty(pageUrl)){
            return false;
        }
        URL url = null;
        try{
            url = URL.get(pageUrl);
        }catch (Exception e){
            ALog.e(TAG, "isAlinkH5Url()", e);
        }
        String host = url != null ? url.getHost() : null;
        if(TextUtils.isEmpty(host)){
            return false;
        }else {
            // The host is lowercased first. It must then equal the fixed domain or end with a dot
            // followed by that domain, so a host that only ends in the same letters without the
            // dot is rejected.
            host=host.toLowerCase();
            return host.equals("aliyun.com") || host.endsWith(".aliyun.com");
        }
    }

    /**
     * Returns true only when the input's host plus path, under http, https or alink, reproduces an
     * entry of URL_NATIVIE_DEVICE_PAGE exactly. The input's own scheme does not decide the match.
     * Empty input and parse failures give false.
     */
    public static boolean isAlinkNativeDeviceUrl(String url) {
        boolean result = false;
        if(!TextUtils.isEmpty(url)){
            URL u = null;
            try{
                u = URL.get(url);
            }catch (Exception e){
                u = null;
                ALog.e(TAG, "isAlinkH5DeviceUrl()", e);
            }
            if(u != null) {
                // Pattern.quote keeps dots and other characters in host and path literal, so the
                // host "a.b" cannot match "axb".
                String patternStr = "((http)|(https)|(alink))://"+Pattern.quote(u.getHost()+u.getPath());
                ALog.i(TAG, "patternStr:"+patternStr);
                Pattern p = Pattern.compile(patternStr);
                for(int i=0; i < URL_NATIVIE_DEVICE_PAGE.length; i++) {
                    String item = URL_NATIVIE_DEVICE_PAGE[i];
                    Matcher m = p.matcher(item);
                    if(m.matches()){
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
    /**
     * Recognises the generic device H5 router: the host must be one of two fixed hosts, compared
     * ignoring case, and the path must equal "/common/router" whatever the scheme.
     * PAGE_URL_DEVICE_H5 itself passes this test.
     */
    public static boolean isALinkH5DeviceUrl(String url) {
        boolean result = false;
        if(!TextUtils.isEmpty(url)){
            URL u = null;
            try{
                u = URL.get(url);
            }catch (Exception e){
                u = null;
                ALog.e(TAG, "isAlinkH5DeviceUrl()", e);
            }
            if(u != null) {
                String host = u.getHost();
                String path = u.getPath();
                if(!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path) && (host.equalsIgnoreCase("api.alink.aliyun.com") || host.equalsIgnoreCase("open.aliplus.com")) && path.equalsIgnoreCase("/common/router")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /***
     * 判断页面URL是否为内部原生页面
     * @param pageUrl
     * @return
     */
    public static boolean isInternalNativePageUrl(String pageUrl){
        ALog.d(TAG, "isInternalNativePageUrl(): " + pageUrl);
        boolean bRet = false;
        if(TextUtils.isEmpty(pageUrl)){
            bRet = false;
            ALog.d(TAG, "isInternalNativePageUrl(): " + bRet);
            return bRet;
        }
        URL url = null;
        try{
            url = URL.get(pageUrl);
        }catch (Exception e){
            url = null;
            ALog.e(TAG, "isAlinkH5DeviceUrl()", e);
        }
        // A URL that fails to parse is reported as not native.
        if(url == null) {
            return bRet;
        }
        try{
            url.iterator();

            String patternStr = "((http)|(https)|(alink))://"+Pattern.quote(url.getHost()+url.getPath())+".*";
            Pattern p = Pattern.compile(patternStr);
            for(int i=0; i < URL_ALL_NATIVE_PAGE.length; i++) {
                String item = URL_ALL_NATIVE_PAGE[i];
                Matcher m = p.matcher(item);
                if(m.matches()){
                    bRet = true;
                    break;
                }
            }
        }catch (Exception e){
            bRet = false;
            ALog.e(TAG, "isInternalNativePageUrl()", e);
        }
        ALog.d(TAG, "isInternalNativePageUrl(): " + bRet);
        return bRet;
    }

    /***
     * 转换做菜URL
     * @param pageUrl
     * @return
     */
    public static String convertCbUrl(String pageUrl){
        String bRet = null;
        try{
            String navigateUrl = null;
            navigateUrl = getNavigateUrlArgs(pageUrl);
            // Activity内部H5
            if(isInternalNativePageUrl(navigateUrl)){
                URL url = null;
                URL navurl = null;
                url = URL.get(pageUrl);
                navurl = URL.get(navigateUrl);
                if(url != null && navurl != null){
                    // Scheme, host and path come from the target while pageUrl keeps its other
                    // query parameters, so extra arguments survive the redirect.
                    url.setProtocol(navurl.getProtocol().name());
                    url.setHost(navurl.getHost());
                    url.setPath(navurl.getPath());
                    // 删除命令参数
                    url.removeParameter(URL_ARGS_NAVIGATE_URL);
                    url.removeParameter(URL_ARGS_APK_VERSION_IOS);
                    url.removeParameter(URL_ARGS_APK_VERSION_ANDROID);
                    String result = url.toString();
                    ALog.i(TAG, "prepareIntentArguments ret is="+ result);
                    bRet = result;
                }
                // 做菜的react反应
            } else if(navigateUrl != null && navigateUrl.startsWith(REACT_START)){
                URL url = null;
                URL navurl = null;
                url = URL.get(pageUrl);
                navurl = URL.get(navigateUrl);
                if(url != null && navurl != null){
                    url.setProtocol(navurl.getProtocol().name());
                    url.setHost(navurl.getHost());
                    url.setPath(navurl.getPath());
                    // 删除命令参数
                    url.removeParameter(URL_ARGS_NAVIGATE_URL);
                    url.removeParameter(URL_ARGS_APK_VERSION_IOS);
                    url.removeParameter(URL_ARGS_APK_VERSION_ANDROID);
                    String result = url.toString();
                    ALog.i(TAG, "prepareIntentArguments ret is="+ result);
                    bRet = result;
                }
            }
        }catch (Exception e){
            bRet = null;
            ALog.e(TAG, "convertCbUrl()", e);
        }
        return bRet;
    }

    /**
     * Rewrites the URL exactly as convertCbUrl(String) does. It also clears modelBean.type to ""
     * as soon as a qualifying target is found, before the rebuild, so the type stays cleared even
     * if the rebuild then gives null. With a null modelBean that assignment throws, and the catch
     * turns it into a null result.
     */
    public static String convertCbUrl(String pageUrl, ModelBean modelBean){
        String bRet = null;
        try{
            String navigateUrl = null;
            navigateUrl = getNavigateUrlArgs(pageUrl);
            // Activity内部H5
            if(isInternalNativePageUrl(navigateUrl)){
                modelBean.type = "";
                URL url = null;
                URL navurl = null;
                url = URL.get(pageUrl);
                navurl = URL.get(navigateUrl);
                if(url != null && navurl != null){
                    url.setProtocol(navurl.getProtocol().name());
                    url.setHost(navurl.getHost());
                    url.setPath(navurl.getPath());
                    // 删除命令参数
                    url.removeParameter(URL_ARGS_NAVIGATE_URL);
                    url.removeParameter(URL_ARGS_APK_VERSION_IOS);
                    url.removeParameter(URL_ARGS_APK_VERSION_ANDROID);
                    String result = url.toString();
                    ALog.i(TAG, "prepareIntentArguments ret is="+ result);
                    bRet = result;
                }
                // 做菜的react反应
            } else if(navigateUrl != null && navigateUrl.startsWith(REACT_START)){
                modelBean.type = "";
                URL url = null;
                URL navurl = null;
                url = URL.get(pageUrl);
                navurl = URL.get(navigateUrl);
                if(url != null && navurl != null){
                    url.setProtocol(navurl.getProtocol().name());
                    url.setHost(navurl.getHost());
                    url.setPath(navurl.getPath());
                    // 删除命令参数
                    url.removeParameter(URL_ARGS_NAVIGATE_URL);
                    url.removeParameter(URL_ARGS_APK_VERSION_IOS);
                    url.removeParameter(URL_ARGS_APK_VERSION_ANDROID);
                    String result = url.toString();
                    ALog.i(TAG, "prepareIntentArguments ret is="+ result);
                    bRet = result;
                }
            }
        }catch (Exception e){
            bRet = null;
            ALog.e(TAG, "convertCbUrl()", e);
        }
        return bRet;
    }

    /**
     * Returns the navUrl parameter only when navUrl and androidVer are both present and
     * VersionTool.compare(ALinkConfigure.appVersion, androidVer) is true. A navUrl without
     * androidVer is ignored. Empty input, parse failures and exceptions give null.
     */
    private static String getNavigateUrlArgs(String pageUrl) {
        String bRet = null;
        if(pageUrl != null && pageUrl.length() > 0){
            try{
                URL url = null;
                try{
                    url = URL.get(pageUrl);
                }catch (Exception e){
                    url = null;
                    ALog.e(TAG, "isAlinkH5DeviceUrl()", e);
                }
                if(url == null) {
                    return bRet;
                }

                String navUrl = url.getParameter(URL_ARGS_NAVIGATE_URL, null);
                String androidVer = url.getParameter(URL_ARGS_APK_VERSION_ANDROID, null);
                if(!TextUtils.isEmpty(navUrl) && !TextUtils.isEmpty(androidVer) &&
                        VersionTool.compare(ALinkConfigure.appVersion, androidVer)){
                    bRet = navUrl;
                }
            }catch (Exception e){
                bRet = null;
                ALog.e(TAG, "getNavigateUrlArgs()", e);
            }
        }
        return bRet;
    }

    /***
     * 通过layout和layoutVersion获取设备页面地址
     * @return 没获取到的话，默认返回 PAGE_URL_DEVICE_H5
     */
    public static String getDevicePageUrlByLayout(String layout, String layoutVersion){
        // Falls back to PAGE_URL_DEVICE_H5 rather than null, so callers always get a URL: an empty
        // layout, or one with no entry such as "foo", returns that default.
        String result = PAGE_URL_DEVICE_H5;
        if(!TextUtils.isEmpty(layout)) {
            for(LayoutItem item : LAYOUT_ALL_DEVICE_PAGE) {
                // An entry with a non-null layoutVersion matches only an equal layoutVersion
                // argument, so a null argument never matches such an entry, and the loop goes on
                // to later entries with the same layout.
                if(item.layout.equals(layout)) {
                    if(item.layoutVersion == null) {
                        // 比较layout，找到后，如果layoutVerion为null，则直接使用后面的URL
                        result = item.pageUrl;
                        break;
                    }else {
                        // 比较layout，找到后，如果强制指定layoutVerion，则需比较，一样才认为是支持的
                        if(item.layoutVersion.equals(layoutVersion)) {
                            result = item.pageUrl;
                            break;
                        }
                    }
                }
            } // end of for.
        }
        ALog.d(TAG, "ARouter getDevicePageUrlByLayout("+layout+", "+layoutVersion+"): "+result);
        return result;
    }


    /**
     * Same lookup over LAYOUT_ALL_NORMAL_PAGE, but with no fallback: it returns null when nothing
     * matches, so callers must handle null.
     */
    public static String getNormalPageUrlPByLayout(String layout, String layoutVersion){
        String result = null;
        if(!TextUtils.isEmpty(layout)) {
            for(LayoutItem item : LAYOUT_ALL_NORMAL_PAGE) {
                if(item.layout.equals(layout)) {
                    if(item.layoutVersion == null) {
                        // 比较layout，找到后，如果layoutVerion为null，则直接使用后面的URL
                        result = item.pageUrl;
                        break;
                    }else {
                        // 比较layout，找到后，如果强制指定layoutVerion，则需比较，一样才认为是支持的
                        if(item.layoutVersion.equals(layoutVersion)) {
                            result = item.pageUrl;
                            break;
                        }
                    }
                }
            } // end of for.
        }
        ALog.d(TAG, "ARouter getNormalPageUrlPByLayout("+layout+", "+layoutVersion+"): "+result);
        return result;
    }

    /**
     * Returns false for a null context or intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        final PackageManager packageManager = context.getApplicationContext().getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
        // what startActivity needs for an implicit intent. The application context's
        // PackageManager is used.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Intent.resolveActivity returns the component that would handle the intent, or null. Any
     * exception is swallowed and reported as false.
     */
    public static boolean isResolveActivity(Context context, Intent intent) {
        boolean result = false;
        if (context == null || intent == null) {
            return false;
        }
        try {
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            if (componentName != null) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static final boolean supportUrl(String url){

       boolean result = false;

       if(!TextUtils.isEmpty(url)){

           // Strings starting with "react" or "alink" are accepted without parsing, including any
           // longer word that begins with those letters.
           if(url.startsWith(SCHEME_REACT) || url.startsWith("alink")){

               return true;

           }else {

               //web url
               if(Patterns.WEB_URL.matcher(url).matches()){
                   URL u = null;
                   try {
                        u = URL.get(url);
                   } catch (Exception e) {

                   }
                   if(u!=null){
                       // The host is lowercased and split on dots. For "m.shop.example" the labels
                       // are [m, shop, example] and "shop" is compared with each SUPPORT_URL
                       // entry. Hosts with fewer than two labels never pass.
                       String[] labels = TextUtils.isEmpty(u.getHost()) ? new String[0] : u.getHost().toLowerCase().split("\\.");
                       for(int i=0;i<SUPPORT_URL.length;i++){
                           if(labels.length >= 2 && labels[labels.length - 2].equals(SUPPORT_URL[i])){
                               result = true;
                               break;
                           }
                       }
                   }
               }else{
                   // Strings that are not web URLs by Patterns.WEB_URL pass when they begin with
                   // any SUPPORT_URL entry.
                   for(int i=0;i<SUPPORT_URL.length;i++){
                       if(url.startsWith(SUPPORT_URL[i])){
                           result = true;
                           break;
                       }
                   }
               }
            }
       }

       return result;
    }

    /**
     * Registers the plugin with the PanelPluginManager singleton under keyName;
     * unRegisterPanelPlugin removes it with the same key.
     */
    public static final void registerPanelPlugin(String keyName, IPanelPlugin plugin){
        PanelPluginManager.getInstance().registerPlugin(keyName, plugin);
    }
    public static final void unRegisterPanelPlugin(String keyName){
        PanelPluginManager.getInstance().unRegisterPlugin(keyName);
    }

    /**
     * Public flag that requestUrl sets to true and cancelRequest sets to false.
     */
    public static boolean mSingleRequest = true;
    public static void requestUrl(String url,ISingleRouterListener listener){
        // The flag is reset before each request, so a cancel from an earlier request does not
        // carry over. The url and listener then go to a new SingleRouteConfigHelper, which is
        // started with getConfig.
        mSingleRequest = true;
        SingleRouteConfigHelper helper = new SingleRouteConfigHelper(url,listener);
        helper.getConfig();
    }

    public static void cancelRequest(){
        mSingleRequest = false;
    }

    /**
     * Runs RouterConfigUpdateTask on a new thread and returns at once; every call starts another
     * thread.
     */
    public static void updateTarget(Context context){

        new Thread(new RouterConfigUpdateTask(context)).start();

    }

    /**
     * Reads the "alinkPackages" config, passes its "v2" object to BoneV2Router as JSON text, and
     * returns the "v1"."routers" object as JSON text. The v2 update runs first, so it still
     * applies when "v1" is absent and the lookup throws. Returns "" when the config is empty,
     * routers is missing or parsing fails.
     */
    public static String getRouterConfig(Context context){
       // info routerParam
        String routerConfig = "";
        SimpleConfigManager configManager = SimpleConfigManager.getInstance(context);
        String packagesConfig = configManager.getConfig("alinkPackages");
        if(!TextUtils.isEmpty(packagesConfig)){
            try {
                JSONObject res = JSON.parseObject(packagesConfig);
                JSONObject v2 = res.getJSONObject("v2");
                BoneV2Router.getInstance().updateRouterTable(JSON.toJSONString(v2));
                JSONObject router = res.getJSONObject("v1").getJSONObject("routers");
                if( router != null){
                    routerConfig = JSON.toJSONString(router);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return routerConfig;
    }

    /**
     * The class lock serialises this with updateTarget(String, String), since both write to
     * TargetManager. Prefixes are bound before items, and an exception ends the pass while keeping
     * the bindings already made.
     */
    public static synchronized void updateTargetMap(String config){
        if(!TextUtils.isEmpty(config)){
            try {
                BaseRouterBean routerBean = JSONObject.parseObject(config,BaseRouterBean.class);
                if(routerBean!=null){
                    if(routerBean.prefix != null){
                        for(Map.Entry<String,Object> entry : routerBean.prefix.entrySet()){
                            // Prefix entries with an empty key or value are skipped. In each value
                            // the "{h5Env}" placeholder is replaced with
                            // ArouterConfig.config.getH5Env() before binding.
                            if(!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue().toString())) {
                                TargetManager.bindPrefix(entry.getKey(), entry.getValue().toString().replace("{h5Env}", ArouterConfig.config.getH5Env()));
                            }
                        }
                    }
                    if(routerBean.items != null){
                        for(Map.Entry<String,Object> entry : routerBean.items.entrySet()){
                            // Each item value is turned back into text and parsed as a RouterBean,
                            // then bound under its map key.
                            RouterBean item = JSONObject.parseObject(entry.getValue().toString(),RouterBean.class);
                            TargetManager.bindTarget(entry.getKey(),item);
                        }
                    }
                }

            }catch (Exception e){
                ALog.i(TAG,"updateTargetMap Exception" + e.getMessage());

            }
        }
    }

    /**
     * Handles a single route with the same prefix logic, but binds the item under the given target
     * name instead of a key taken from the JSON. Nothing happens unless both arguments are
     * non-empty.
     */
    public static synchronized void updateTarget(String target,String config){

        if(!TextUtils.isEmpty(target) &&  !TextUtils.isEmpty(config)){
            try {
                SingleRouter singleRouter = JSONObject.parseObject(config, SingleRouter.class);
                if (singleRouter != null) {
                    if(singleRouter.prefix != null){
                        for(Map.Entry<String,Object> entry : singleRouter.prefix.entrySet()){
                            if(!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue().toString())) {
                                TargetManager.bindPrefix(entry.getKey(), entry.getValue().toString().replace("{h5Env}", ArouterConfig.config.getH5Env()));
                            }
                        }
                    }
                    TargetManager.bindTarget(target,singleRouter.item);
                }
            }catch (Exception e){
                ALog.i(TAG,"updateTarget e" + e.getMessage());
            }
        }
    }

    public static ModelBean getNativeModelBean(String url) {
        ModelBean modelBean = new ModelBean();
        modelBean.uri = url;
        if (isInternalNativePageUrl(url)) {
            modelBean.uri = url;
            modelBean.type = ALINK_TYPE;
            if (localIsPanel(url)) {
                modelBean.pt = 0;
            } else {
                modelBean.pt = -1;
            }
        } else {
            String realPageUrl = convertCbUrl(url, modelBean);
            // convertCbUrl has already cleared type to "" here. Only the success of the redirect
            // is used; the rewritten URL itself is thrown away.
            if (realPageUrl != null && realPageUrl.trim().length() > 0) {
                modelBean.uri = url;
                modelBean.pt = -1;
            } else if (url.startsWith(REACT_START)) {
                modelBean.uri = url;
                modelBean.type = RN_TYPE;
                modelBean.pt = -1;
            } else {
                String scheme = Uri.parse(url).getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    modelBean.uri = url;
                    modelBean.type = H5_TYPE;
                    modelBean.pt = -1;
                }
            }
        }
        return modelBean;
    }

    // 本地处理是否是panel
    private static boolean localIsPanel(String url) {
        // A URL counts as a device panel when it is the generic device H5 router URL or an entry
        // of URL_NATIVIE_DEVICE_PAGE.
        if (isALinkH5DeviceUrl(url) || isAlinkNativeDeviceUrl(url)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as any sub-router accepts the url, and false when no sub-routers are
     * configured. A null sub-router entry is skipped, and bValid keeps its false value from
     * earlier rounds.
     */
    public static boolean isValidURL(String url) {
        Map<String, ISubRouter> subRouters = ArouterConfig.config.getSubRouter();
        if (subRouters == null || subRouters.isEmpty()) {
            return false;
        }

        boolean bValid = false;
        for(Map.Entry<String, ISubRouter> tempEntry : subRouters.entrySet()) {
            ISubRouter tempSubRouter = tempEntry.getValue();
            if (tempSubRouter != null) {
                bValid = tempSubRouter.isValidURL(url);
            }

            if (bValid) {
                break;
            }
        }
        return bValid;
    }

    /**
     * Extras are added only when a matching intent was found; otherwise null is returned
     * unchanged.
     */
    public static Intent generateIntent(Bundle mExtras, String uri) {
        Intent intent = generateIntent(uri);
        if (intent != null && mExtras != null) {
            intent.putExtras(mExtras);
        }
        return intent;
    }

    /**
     * Unwraps getMatchResult and returns null when no sub-router produced a result.
     */
    public static Intent generateIntent(String uri) {
        RouterResult result = getMatchResult(uri);
        if (result != null) {
            return result.intent;
        } else {
            return null;
        }
    }

    /**
     * BaseRouter wins whenever it yields an intent. Otherwise every sub-router is asked in the
     * map's iteration order, and the first result that carries an intent is returned.
     */
    public static RouterResult getMatchResult(String uri) {
        // 优先使用BaseRouter的路由结果
        ISubRouter baseSubRouter = ArouterConfig.config.getSubRouter("BaseRouter");
        RouterResult resultBaseRouter = null;
        if (baseSubRouter != null) {
            resultBaseRouter = baseSubRouter.generateIntent(uri);
            if (resultBaseRouter != null && resultBaseRouter.intent != null) {
                return resultBaseRouter;
            }
        }

        // 自定义一些路由，使用key，value的方式进行扩展。
        Map<String, ISubRouter> subRouters = ArouterConfig.config.getSubRouter();
        // With no sub-routers configured, null is returned, even when BaseRouter gave a result
        // without an intent.
        if (subRouters == null || subRouters.isEmpty()) {
            return null;
        }

        RouterResult result = resultBaseRouter;


        for(Map.Entry<String, ISubRouter> tempEntry : subRouters.entrySet()) {
            ISubRouter tempSubRouter = tempEntry.getValue();
            if (tempSubRouter != null) {
                // result is overwritten by every non-null sub-router. If none yields an intent,
                // the last one's result is returned, which may be a RouterResult whose intent is
                // null, so callers must check intent and not only the result.
                result = tempSubRouter.generateIntent(uri);
            }

            if (result != null && result.intent != null) {
                break;
            }
        }
        return result;
    }

    /**
     * Copies each named query parameter of url into the intent as an extra under the same name.
     * Parameters with empty names are skipped. A null intent, an empty url or a parse failure
     * leaves things unchanged.
     */
    public static void prepareIntentArguments(Intent intent, String url) {
        if(intent == null || TextUtils.isEmpty(url)){
            return;
        }
        ALog.i(TAG, "ARouter prepareIntentArguments uri is=" + url);
        try {
            URL uri = null;
            try{
                uri = URL.get(url);
            }catch (Exception e){
                uri = null;
                ALog.e(TAG, "isAlinkH5DeviceUrl()", e);
            }
            if(uri == null) {
                return;
            }

            // Iterating the URL yields its parameters in turn. A repeated name replaces the
            // earlier extra, because putExtra overwrites an existing key.
            for (URL.UrlParameter urlp : uri) {
                if (urlp != null) {
                    String key = urlp.getName();
                    if (!TextUtils.isEmpty(key)) {
                        intent.putExtra(key, urlp.getValue());
                        ALog.i(TAG, "ARouter prepareIntentArguments name is=" + key);
                        ALog.i(TAG, "ARouter prepareIntentArguments getValue is=" + urlp.getValue());
                    }
                }
            }
        } catch(Exception e) {
            ALog.e(TAG, "ARouter prepareIntentArguments()", e);
        }
    }


    /**
     * The context is ignored; the call goes straight to ARouter.generateIntent.
     */
    @Deprecated
    public static Intent generateIntent(Context context, String uri) {
        return ARouter.generateIntent(uri);
    }

    /**
     * Puts the extras on ARouter, then navigates with a new PanelListener as callback and returns
     * ARouter's result.
     */
    public static boolean navigate(Context context, String uri,Bundle extras) {
        return ARouter.putExtras(extras).navigateForCallBack(context, uri, new PanelListener());
    }


    /**
     * Unlike the other parsers here, URL.get is called without a try block, so anything it throws
     * reaches the caller. For the device H5 router URL the model parameter is used; for other URLs
     * the model starts as null.
     */
    public static final String getModelFromUrl(String pageUrl) {
        // assign a perfect model code for completely same page url.
        // like http://h5.m.taobao.com/app/alinkcenter/app.html?...
        // model code like "wifiplug" / "YunOTA"
        String model = null;
        URL url = null;
        url = URL.get(pageUrl);
        if (url != null) {
            if(isALinkH5DeviceUrl(pageUrl)){
                model = url.getParameter("model", null);
                // Router models are normalised unless homeJsLayoutID is present.
                // model=NETWORKING_ROUTER with version "APP2.0" gives "NETWORKING_ROUTER_APP2.0",
                // any other non-empty version gives "NETWORKING_ROUTER", and with no version the
                // model stays as read.
                if(!TextUtils.isEmpty(model) && model.contains("NETWORKING_ROUTER") && !url.hasParameter("homeJsLayoutID")){
                    // 路由器设备走这里，格式:
                    // 3.0: http://open.alink.aliyun.com/device.html?model=NETWORKING_ROUTER&version=APP%203.0
                    // 3.5: http://open.alink.aliyun.com/device.html?type=NETWORKING_ROUTER&version=APP2.0
                    String version = url.getParameter("version", null);
                    if(!TextUtils.isEmpty(version)){
                        if(version.contains("APP2.0")) {
                            model = "NETWORKING_ROUTER_APP2.0";
                        }else {
                            model = "NETWORKING_ROUTER";
                        }
                    }
                }
            }else {
                model = null;
            }

            // 如果访问的是 p.aliplus.com，则将path作为模板名称
            if(TextUtils.isEmpty(model) && url.getHost().equals("p.aliplus.com")){
                String path = url.getPath();
                model = path.replaceFirst("/", "");
            }
        }
        return model;
    }

    // 获取URL中去掉导航参数后 ? 之后的参数部分
    public static String getParamsFromUrl(String pageUrl) {
        // Returns the query part with its leading "?" after navUrl, iosVer and androidVer have
        // been dropped. If those were the only parameters, "" is expected when the rebuilt URL has
        // no "?". A URL that does not parse also gives "".
        String params = "";
        URL url = null;
        url = URL.get(pageUrl);
        if (url == null) {
            return params;
        } else {
            url.removeParameter(URL_ARGS_NAVIGATE_URL);
            url.removeParameter(URL_ARGS_APK_VERSION_IOS);
            url.removeParameter(URL_ARGS_APK_VERSION_ANDROID);
            // Everything from the first "?" onward is returned, so the result can be appended to
            // another path as is.
            int count = url.toString().indexOf("?");
            if (count != -1) {
                params = url.toString().substring(count);
            }
        }
        return params;
    }

    /**
     * pt 0 is the device-panel mark set by getNativeModelBean and jointUrl; a null bean is not a
     * panel.
     */
    public static boolean isDevicePanel(ModelBean bean) {
        if (bean == null) {
            return false;
        }
        if (bean.pt == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds modelBean.uri from a configured route: the resolved prefix plus the item uri, then
     * argsUrl, then akpt and navcfg parameters. modelBean must be non-null whenever itemBean is.
     * argsUrl is appended directly, so it should be "" or start with "?". For a type that is not
     * RN, H5 or ALINK, uri stays "" and modelBean.uri becomes argsUrl alone.
     */
    public static boolean jointUrl(RouterBean itemBean, ModelBean modelBean, String argsUrl) {
        boolean result = false;
        String uri = "";

        if (itemBean != null) {
            if (RN_TYPE.equalsIgnoreCase(itemBean.type)) {
                uri = getPrefixStr(itemBean.prefix) + itemBean.uri;
                modelBean.type = RN_TYPE;
                result = true;
            } else if (H5_TYPE.equalsIgnoreCase(itemBean.type)) {
                if (!TextUtils.isEmpty(itemBean.uri)) {
                    // H5 device panels whose item uri contains a slash after its first character
                    // pass the first segment as cdnpath. For "tpl/index.html" with argsUrl "?a=1",
                    // argsUrl becomes "?a=1&cdnpath=tpl", and with "" it becomes "?cdnpath=tpl".
                    int charIndex = itemBean.uri.indexOf("/");
                    if (charIndex > 0 && itemBean.pt == 0) {
                       //如果有/且是设备面板，需要拼上设备面板模板名称
                       String cdnpath = itemBean.uri.substring(0, charIndex);
                        if (!TextUtils.isEmpty(argsUrl)
                                && argsUrl.contains("?")) {
                            argsUrl += "&cdnpath=" + cdnpath;
                        } else {
                            argsUrl += "?cdnpath=" + cdnpath;
                        }
                    }
                }

                uri = getPrefixStr(itemBean.prefix) + itemBean.uri;
                modelBean.type = H5_TYPE;
                result = true;
            } else if (ALINK_TYPE.equalsIgnoreCase(itemBean.type)) {
                uri = getPrefixStr(itemBean.prefix) + itemBean.uri;
                modelBean.type = ALINK_TYPE;
                result = true;
            }

            // When the route URI already has a query, every "?" in argsUrl becomes "&", so "?a=1"
            // joins as "&a=1".
            if (!TextUtils.isEmpty(uri)
                    && uri.contains("?")
                    && !TextUtils.isEmpty(argsUrl)) {
                argsUrl = argsUrl.replace("?", "&");
            }

            modelBean.uri = uri + argsUrl;

            // Device-panel routes get akpt=0 appended with "&" or "?", depending on whether the
            // URI already has a query.
            if (itemBean.pt == 0) {

                if (!TextUtils.isEmpty(modelBean.uri)
                        && modelBean.uri.contains("?")) {
                    modelBean.uri = modelBean.uri + "&" + "akpt" + "=" + itemBean.pt;
                } else {
                    modelBean.uri = modelBean.uri + "?" + "akpt" + "=" + itemBean.pt;
                }

            }
            // navcfg type and title are added through the URL class after akpt, and empty values
            // are skipped.
            if (itemBean.navcfg != null) {
                URL icu = new URL(modelBean.uri);

                if (!TextUtils.isEmpty(itemBean.navcfg.type)) {
                    icu.addParameter("type", itemBean.navcfg.type);
                }
                if (!TextUtils.isEmpty(itemBean.navcfg.title)) {
                    icu.addParameter("title", itemBean.navcfg.title);
                }

                modelBean.uri = icu.toString();
            }
            // pt is copied so that isDevicePanel gives the same answer for routed beans.
            modelBean.pt = itemBean.pt;
            // result becomes true whenever the item uri is non-empty, even for an unrecognised
            // type. A null itemBean gives false and leaves modelBean untouched.
            if (!TextUtils.isEmpty(itemBean.uri)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Resolves a prefix key through the bindings that updateTargetMap and updateTarget registered
     * with TargetManager. An empty key gives "", so the route uri is used as it is.
     */
    public static String getPrefixStr(String prefix) {
        String prefixStr = "";

        if (!TextUtils.isEmpty(prefix)) {
            prefixStr = TargetManager.getPrefix(prefix);
        }
        return prefixStr;
    }


    // 从assets中读取默认路由配置
    public static String getFromAssets(Context context){
        // A null context gives "". A missing asset or read error is logged and also gives "".
        if(context == null){
            return "";
        }
        String str = "";
        BufferedReader bufReader = null;
        try {
            // readLine drops line breaks and the lines are joined with nothing between them, so
            // the JSON must still parse when its lines are joined; a line ending inside a string
            // value would run into the next line.
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open("arouter/arouterconfig.json"));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while((line = bufReader.readLine()) != null) {
                str += line;
            }
        } catch (Exception e) {
            ALog.e(TAG,"notfound asset arouterconfig" + e.getMessage());
            str = "";
        } finally {
            // The reader is closed in finally whether reading succeeded or not, and errors on
            // close are ignored.
            if(bufReader != null){
                try {
                    bufReader.close();
                } catch (Exception e) {
                }
            }
        }
        return str;
    }


}
