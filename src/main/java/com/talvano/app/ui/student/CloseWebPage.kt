/*
 * Extension that forwards directly to closeInAppWebPage on the student portal view model.
 */
package com.talvano.app.ui.student

fun StudentPortalViewModel.closeWebPage() {
    closeInAppWebPage()
}
