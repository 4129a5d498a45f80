/*
 * Android package names of app stores and of map, messaging and payment apps, kept as constants so
 * code can target or detect a specific app by its package.
 */
package app.constants

/**
 * 应用的package集合
 */
object AppStorePackages {
    /**
     * Being const val, each value is inlined into its users at compile time, so an edit here needs
     * those users rebuilt.
     */
    const val SAMSUNG_APPS = "com.sec.android.app.samsungapps"
    const val COOLAPK_MARKET = "com.coolapk.market"
    const val OPPO_MARKET = "com.oppo.market"
    const val GOOGLE_MAPS = "com.google.android.apps.maps"
    const val WECHAT = "com.tencent.mm"
    const val BAIDU_MAP = "com.baidu.BaiduMap"
    const val AUTONAVI_MAP = "com.autonavi.minimap"
    const val ALIPAY = "com.eg.android.AlipayGphone"
    const val TENCENT_QQ_DOWNLOADER = "com.tencent.android.qqdownloader"
    const val CHINA_TELECOM_BESTPAY = "com.chinatelecom.bestpayclient"
    const val UNIONPAY = "com.unionpay"
    const val XIAOMI_MARKET = "com.xiaomi.market"
    const val MEIZU_STORE = "com.meizu.mstore"
    const val BBK_APP_STORE = "com.bbk.appstore"
    const val QIHOO_APP_STORE = "com.qihoo.appstore"
    const val BAIDU_APP_SEARCH = "com.baidu.appsearch"
    const val HUAWEI_APP_MARKET = "com.huawei.appmarket"
    const val WANDOUJIA_STORE = "com.wandoujia.phoenix2"
    const val DRAGON_PANDA_SPACE = "com.dragon.android.pandaspace"
    const val HIAPK_MARKET = "com.hiapk.marketpho"
    const val YINGYONGHUI_MARKET = "com.yingyonghui.market"
    const val GFAN_MARKET = "com.mappn.gfan"
    const val PP_ASSISTANT = "com.pp.assistant"
    /**
     * Package prefixes differ between entries, such as cn. and zte. here, so none can be derived
     * from a brand name.
     */
    const val GOAPK_MARKET = "cn.goapk.market"
    const val ZTE_MARKET = "zte.com.market"
    const val LENOVO_APP_STORE = "com.lenovo.leos.appstore"
    const val SMARTISAN_APP_STORE = "com.smartisan.appstore"
    const val TAOBAO_APP_CENTER = "com.taobao.appcenter"
}
