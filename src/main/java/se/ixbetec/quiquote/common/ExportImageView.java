package se.ixbetec.quiquote.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import se.ixbetec.quiquote.R;

/**
 * The image a quote is saved as: the quote in quotes and "-person" on the quote's background
 * color, with the app's logo in the bottom corner when includeLogo is set. It is drawn straight
 * into a bitmap, measured but never laid out, so it draws from its measured size. The image is
 * EXPORT_SIZE pixels wide and at least as high; a long quote makes it higher.
 */
public class ExportImageView extends View {

	private static final int EXPORT_SIZE = 1080;
	private static final int PADDING = 96;
	private static final int LOGO_SIZE = 128;

	private final boolean mIncludeLogo;
	private final TextPaint mQuotePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint mPersonPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private String mQuoteText = "";
	private String mPersonText = "";
	private int mBgColor = Color.WHITE;
	private StaticLayout mQuoteLayout;
	private StaticLayout mPersonLayout;

	public ExportImageView(Context context, boolean includeLogo) {
		super(context);
		mIncludeLogo = includeLogo;
		mQuotePaint.setColor(Color.BLACK);
		mQuotePaint.setTextSize(64);
		mQuotePaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		mPersonPaint.setColor(Color.BLACK);
		mPersonPaint.setTextSize(48);
		mPersonPaint.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
	}

	public void setQuoteText(String quoteText) {
		mQuoteText = quoteText;
	}

	public void setPersonText(String personText) {
		mPersonText = personText;
	}

	public void setBgColor(int bgColor) {
		mBgColor = bgColor;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(EXPORT_SIZE, widthMeasureSpec);
		int textWidth = width - 2 * PADDING;
		mQuoteLayout = new StaticLayout("\"" + mQuoteText + "\"", mQuotePaint, textWidth,
				Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
		mPersonLayout = new StaticLayout("-" + mPersonText, mPersonPaint, textWidth,
				Layout.Alignment.ALIGN_OPPOSITE, 1f, 0f, false);
		int height = Math.max(EXPORT_SIZE, contentHeight() + 2 * PADDING + LOGO_SIZE);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	/** The height of the quote and the person, one below the other. */
	private int contentHeight() {
		return mQuoteLayout.getHeight() + PADDING / 2 + mPersonLayout.getHeight();
	}

	/**
	 * Centers the quote and the person in the space above the logo's band, the person aligned to
	 * the end.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		canvas.drawColor(mBgColor);
		canvas.save();
		canvas.translate(PADDING, (height - LOGO_SIZE - contentHeight()) / 2f);
		mQuoteLayout.draw(canvas);
		canvas.translate(0, mQuoteLayout.getHeight() + PADDING / 2f);
		mPersonLayout.draw(canvas);
		canvas.restore();
		if (mIncludeLogo) {
			Drawable logo = ContextCompat.getDrawable(getContext(), R.drawable.logo);
			logo.setBounds(width - PADDING / 2 - LOGO_SIZE, height - PADDING / 2 - LOGO_SIZE,
					width - PADDING / 2, height - PADDING / 2);
			logo.draw(canvas);
		}
	}
}
