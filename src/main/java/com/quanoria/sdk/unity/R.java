package com.quanoria.sdk.unity;

public final class R {

    private R() {
    }

    @SuppressWarnings("unused")
    public static final class style {
        public static final int BaseUnityTheme = 0x7f1000c3;

        public static final int UnityThemeSelector = 0x7f100195;
        public static final int UnityThemeSelector_Translucent = 0x7f100196;

        private style() {
        }
    }
}
