/*
 * Used with the ValueAnimator path on API 23 to 25. After the animation ends, it waits 200 ms and
 * turns the popup INVISIBLE only if it is still VISIBLE.
 */
package com.jalrifen.formessenger.messages.ui.chats

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.view.View

import com.jalrifen.formessenger.messages.views.ChatView

class HideViewOnEndValue(private val view: ChatView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        Handler().postDelayed({
            if (view.visibility == View.VISIBLE)
                view.visibility = View.INVISIBLE
        }, 200)
    }
}
