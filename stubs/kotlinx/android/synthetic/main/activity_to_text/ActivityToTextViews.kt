// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_to_text: each view found by its id.
package kotlinx.android.synthetic.main.activity_to_text

import android.app.Activity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.telrovik.trans.text.R

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.ed_to_text: EditText get() = findViewById(R.id.ed_to_text)
val Activity.bannerContainer: ViewGroup get() = findViewById(R.id.bannerContainer)
val Activity.feedContainer: ViewGroup get() = findViewById(R.id.feedContainer)
val Activity.tv_start_time: TextView get() = findViewById(R.id.tv_start_time)
val Activity.tv_end_time: TextView get() = findViewById(R.id.tv_end_time)
val Activity.tv_text_length: TextView get() = findViewById(R.id.tv_text_length)
val Activity.seek_bar_audio: SeekBar get() = findViewById(R.id.seek_bar_audio)
val Activity.btnPlay: ImageView get() = findViewById(R.id.btnPlay)
