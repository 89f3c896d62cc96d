/*
 * Either leaves loading to ImageKit or paints a letter itself. auto picks between them by whether
 * the user has an avatar. When letter is set, onDraw paints the letter circle over whatever the
 * ImageView drew. Clearing letter in auto and setImageResource stops an old letter from covering a
 * new picture.
 */
package com.zenvolix.xintai.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zenvolix.xintai.entity.User
import com.zenvolix.xintai.image.ImageKit

/**
 * Shows a user's picture, or, for a user without one, the first letter of the name on a grey
 * circle.
 */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var letter: String? = null

    fun auto(user: User) {
        letter = null
        if (!user.avatar.isNullOrEmpty()) {
            ImageKit.with(context).load(user.avatar).avatar().into(this)
        } else {
            setImageDrawable(null)
            // The nick name comes first, then the user name. With neither, the view stays blank;
            // an empty name gives the grey circle with no letter.
            letter = (user.nickName ?: user.userName)?.take(1)
        }
        invalidate()
    }

    override fun setImageResource(resId: Int) {
        letter = null
        super.setImageResource(resId)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = letter ?: return
        paint.color = Color.LTGRAY
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
        paint.color = Color.WHITE
        paint.textSize = height / 2f
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline. With
        // height 100, ascent -37 and descent 10, the baseline lands at 50 + 13.5 = 63.5.
        canvas.drawText(text, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint)
    }
}
