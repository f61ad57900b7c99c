/*
 * Groups the program's fixed values into nested holder classes: preference key names, extra key
 * names, external-storage paths, network settings, integer option codes, currency codes and server
 * endpoints. All values are compile-time constants except those in Paths, which are computed once,
 * when Paths is first loaded, from the external storage directory.
 */
package com.melberel.core;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {

    // 版本
    public final static class Version {
        public static final String sdkVersion = "2.0.0";
        /**
         * Same value as the HTTP OK status code.
         */
        public static final int successCode = 200;
    }

    // 缓存相关
    public final static class CacheKeys {
        /**
         * Preference key under which DataManager stores the serialized GlobalData; clearCache
         * blanks it together with extraKey.
         */
        public static final String coreDataKey = "core_data";
        public static final String extraKey = "extra";
        public static final String activationKey = "activation";
        public static final String touristKey = "tourist";
        public static final String touristDebugKey = "tourist_debug";
        public static final String lastLoginUserKey = "last_login_user";
        public static final String lastLoginUserDebugKey = "last_login_user_debug";
        public static final String noticeInitCountKey = "notice_init_count";
    }

    // 键名
    public final static class ExtraKeys {
        public static final String googlePayKeyName = "GOOGLE_PAY_KEY";
        public static final String screenOrientationKeyName = "IG_SCREEN_ORIENTATION";
    }

    // 存储路径
    public final static class Paths {
        /**
         * Built when the class loads from the external storage root, ending in a slash so the
         * paths below only append a folder and slash; e.g. a root of /storage/emulated/0 makes
         * crashDir /storage/emulated/0/ExampleStudio/crash/.
         */
        public static final String baseDir = Environment.getExternalStorageDirectory().getPath() + "/ExampleStudio/";
        public static final String crashDir = baseDir + "crash/";
        public static final String downloadDir = baseDir + "download/";
        public static final String googlePayDir = baseDir + "GooglePay/";
    }

    // 网络相关
    public final static class Network {
        public static final String encoding = "utf-8"; // 编码
        public static final int maxRetries = 100;
    }

    // 模式
    public final static class Mode {
        /**
         * Empty annotation type declared next to the int codes below; it has no elements.
         */
        public @interface ModeDef {
        }

        public static final int NORMAL = 0;
        public static final int modeOne = 1;
        public static final int modeTwo = 2;
    }

    // 状态
    public final static class State {
        /**
         * Empty annotation type with no elements, declared beside the state codes.
         */
        public @interface StateDef {
        }

        public static final int stateZero = 0;
        public static final int stateOne = 1;
    }

    // 层级
    public final static class Level {
        public static final int levelZero = 0;
        public static final int levelOne = 1;
        public static final int levelTwo = 2;
    }

    // 分类
    public final static class TypeOption {
        /**
         * Empty annotation type with no elements; the type codes below start at 1, not 0.
         */
        public @interface TypeOptionDef {
        }

        public static final int typeFirst = 1;
        public static final int typeSecond = 2;
    }

    // 币种
    public final static class Currency {
        public static final String currencyCny = "CNY";
        public static final String currencyHkd = "HKD";
        public static final String currencyNtd = "NTD";
        public static final String currencyUsd = "USD";
    }

    // 登录模式
    public final static class LoginMode {
        /**
         * Empty annotation type with no elements, declared beside the login mode codes.
         */
        public @interface LoginModeDef {
        }

        public static final int NONE = 0; // 不登录
        public static final int NORMAL = 1; // 普通登录
        public static final int EMAIL = 2; // 邮箱登录
        /**
         * Code that follows EMAIL in the same sequence.
         */
        public static final int modeCustom = 3;
    }

    // 服务器URL
    public final static class ServerUrls {
        /**
         * The backup entry holds the same address as the primary one, so falling back to it
         * reaches the same host.
         */
        public static final String initUrl = "https://sdkinit.studio.example/interface";
        public static final String initBackupUrl = "https://sdkinit.studio.example/interface";
        /**
         * The development backup likewise equals its primary value.
         */
        public static final String devInterfaceUrl = "https://dev.sdk.studio.example/interface";
        public static final String devInterfaceBackupUrl = "https://dev.sdk.studio.example/interface";
    }
}
