/*
 * Holds display and zoom options for a dialog's WebView, with a chained Builder that fills in one
 * instance field by field. Every flag defaults to true and both zoom sizes default to 0f.
 */
package com.lanrato.riversdk.dialog2

data class DialogWebViewParams(
    var showToolBar: Boolean = true,// 是否显示 WebView 内部的标题栏
    var showLogo: Boolean = true,// WebView 是否显示 logo
    var showBackIcon: Boolean = true,// WebView 是否显示回退按钮
    var showCloseIcon: Boolean = true,// WebView 是否显示关闭按钮
    var zoomSizeForLandscape: Float = 0f,// 横版缩放大小
    var zoomSizeForPortrait: Float = 0f,// 竖板缩放大小
) {
    class Builder {
        /**
         * The builder edits this one instance in place and never makes a copy, so later setter
         * calls also change params already returned by build.
         */
        private val params = DialogWebViewParams()

        /**
         * 是否显示 WebView 内部的标题栏
         */
        fun setShowToolBar(showToolBar: Boolean): Builder {
            params.showToolBar = showToolBar
            return this
        }

        /**
         * WebView 是否显示 logo
         */
        fun setShowLogo(showLogo: Boolean): Builder {
            params.showLogo = showLogo
            return this
        }

        /**
         * WebView 是否显示回退按钮
         */
        fun setShowBackIcon(showBackIcon: Boolean): Builder {
            params.showBackIcon = showBackIcon
            return this
        }

        /**
         * WebView 是否显示关闭按钮
         */
        fun setShowCloseIcon(showCloseIcon: Boolean): Builder {
            params.showCloseIcon = showCloseIcon
            return this
        }

        /**
         *  横版缩放大小
         */
        fun setZoomSizeForLandscape(zoomSizeForLandscape: Float): Builder {
            params.zoomSizeForLandscape = zoomSizeForLandscape
            return this
        }

        /**
         *  竖板缩放大小
         */
        fun setZoomSizeForPortrait(zoomSizeForPortrait: Float): Builder {
            params.zoomSizeForPortrait = zoomSizeForPortrait
            return this
        }

        /**
         * Returns the same object on every call, not a snapshot, so two build calls give one
         * shared instance.
         */
        fun build(): DialogWebViewParams {
            return params
        }

    }
}
