/*
 * Progress bar that draws its current percentage as bold white centred text over the bar. Every
 * constructor calls initPaint, setProgress rewrites the text, and onDraw paints the text after the
 * bar itself; until setProgress runs the text is empty and nothing visible is drawn.
 */
package com.teltator.legends.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {
    private Rect textBounds;
    private Paint paint;

    // 文字的x,y坐标
    private float textX, textY;

    // 绘制的内容
    private String text = "";

    /**
     * Read once in initPaint, so it matches only the 40 px text size set there.
     */
    private Paint.FontMetrics fontMetrics;

    public TextProgressBar(Context context) {
        super(context);

        initPaint();
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        // 实例化画笔
        paint = new Paint();

        // 设置画笔的颜色
        paint.setColor(Color.WHITE);

        // 设置是否粗体文字
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        // 设置文本对齐方式
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setTextSize(40f);

        // 实例化Rect
        textBounds = new Rect();

        // 获取绘制文字的边界对象
        paint.getTextBounds(text, 0, text.length(), textBounds);

        fontMetrics = paint.getFontMetrics();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        textX = getWidth() / 2;
        // Puts the text's visual middle at the view's vertical centre: with ascent -30 and descent
        // 8 the baseline offset is (30 + 8) / 2 - 8 = 11, so the glyph box runs from height/2 - 19
        // to height/2 + 19.
        textY = getHeight() / 2 + (-fontMetrics.ascent + fontMetrics.descent) / 2 - fontMetrics.descent;

        // 绘制
        canvas.drawText(text, textX, textY, paint);
    }

    @Override
    public synchronized void setProgress(int progress) {
        text = progress + "%";

        super.setProgress(progress);
    }
}
