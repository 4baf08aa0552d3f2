package com.elneren.hw.sdk;

public final class R {
    private R() {
    }

    public static final class style {
        private style() {
        }

        public static final int BaseUnityTheme = 2131755203;

        public static final int UnityThemeSelector = 2131755413;

        public static final int UnityThemeSelector_Translucent = 2131755414;
    }
}
