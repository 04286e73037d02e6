package net.tormera.tayoshuttle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** The video view of game_demo, in which TayoXUtil plays the opening and ending movies. */
public class CustomVideoView extends VideoView {

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
