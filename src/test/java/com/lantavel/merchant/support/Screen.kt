package com.lantavel.merchant.support

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Drives the app as a user would under Robolectric: starts activities, follows the ones they
 * start, waits for work on real threads (Rx io, OkHttp) while running the paused main looper, and
 * reads what a screen shows.
 */
object Screen {

    /** Runs the main looper (posted and delayed work) until [done] holds. */
    fun waitFor(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for: $what")
            Thread.sleep(20)
        }
    }

    /** Lets background work and posted work run for [ms] of real time. */
    fun settle(ms: Long = 1000) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** True once [from] has started another activity (not taken off the queue). */
    fun opened(from: Activity): Boolean = shadowOf(from).peekNextStartedActivity() != null

    private val controllers = java.util.WeakHashMap<Activity, ActivityController<out Activity>>()

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val start = intent ?: Intent(RuntimeEnvironment.getApplication(), type)
        val controller = Robolectric.buildActivity(type, start).setup()
        return controller.get().also { controllers[it] = controller }
    }

    /** The controller of a screen this object started: to pause, resume or hand it an intent. */
    fun controller(activity: Activity): ActivityController<out Activity> = controllers[activity]!!

    /** Recreates [activity] as a rotation does: the new one keeps its saved state and view models. */
    fun <T : Activity> rotate(activity: T): T {
        val controller = controllers.remove(activity)!!.recreate()
        @Suppress("UNCHECKED_CAST")
        return (controller.get() as T).also { controllers[it] = controller }
    }

    /** Waits until [from] starts another activity, then starts that one as the system would. */
    fun next(from: Activity, timeoutMs: Long = 15000): Activity {
        var intent: Intent? = null
        waitFor("${from.javaClass.simpleName} to open another screen", timeoutMs) {
            intent = shadowOf(from).nextStartedActivity
            intent != null
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent!!.component!!.className) as Class<Activity>
        return launch(type, intent)
    }

    /** Waits for the started activity's class to be [type] and returns it running. */
    fun <T : Activity> nextOf(from: Activity, type: Class<T>): T {
        val next = next(from)
        if (!type.isInstance(next)) fail("expected ${type.simpleName}, got ${describe(next)}")
        return type.cast(next)!!
    }

    /** The dialog on top, when one shows. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The message of the dialog on top; a progress dialog has none. */
    fun dialogText(): String? =
        dialog()?.takeIf { it !is android.app.ProgressDialog }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun waitForDialog(what: String): String {
        waitFor("dialog: $what") { dialogText() != null }
        return dialogText()!!
    }

    /** Taps a button of the dialog on top (DialogInterface.BUTTON_POSITIVE and so on). */
    fun tapDialog(which: Int = android.content.DialogInterface.BUTTON_POSITIVE) {
        (dialog() as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun click(activity: Activity, id: Int) {
        val view = activity.findViewById<View>(id) ?: fail("no view ${activity.resources.getResourceEntryName(id)}")
        (view as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** The title its toolbar shows. */
    fun title(activity: Activity): String? = (activity as AppCompatActivity).supportActionBar?.title?.toString()

    fun error(activity: Activity, id: Int): String? = activity.findViewById<TextInputLayout>(id).error?.toString()

    /** The screen's name, the texts it shows, field errors, and the dialog or toast over it. */
    fun describe(activity: Activity): String {
        val lines = mutableListOf("[${activity.javaClass.simpleName}] ${activity.title ?: ""}".trim())
        collect(activity.window.decorView, lines)
        dialog()?.let { d ->
            lines += "  dialog: " + listOfNotNull(
                d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text,
                d.findViewById<TextView>(android.R.id.message)?.text).joinToString(" - ")
        }
        toast()?.let { lines += "  toast: $it" }
        return lines.joinToString("\n")
    }

    private fun collect(view: View, lines: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is TextInputLayout -> view.error?.let { lines += "  error: $it" }
            is EditText -> lines += "  field ${view.hint ?: ""}: ${view.text}"
            is TextView -> view.text?.takeIf { it.isNotBlank() }?.let { lines += "  $it" }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), lines)
    }
}
