/*
 * Builds a StaticLayout from text, a paint and a width, with optional alignment, ellipsizing, line
 * limit, spacing and direction. Callers set the public fields after construction and then call
 * build. On API 23 and up it goes through StaticLayout.Builder using AppSettings helpers. Below
 * that it looks up StaticLayout's 13-argument constructor by reflection once, caches it and the
 * text direction in static fields, and reuses both on later calls. Any lookup or construction
 * failure surfaces as Settings2.
 */
package com.google.android.material.internal;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.util.Preconditions;

import compat.AppSettings;

import java.lang.reflect.Constructor;

public final class StaticLayoutBuilder {
    /**
     * Computed once at class load as 1 or 0; each builder takes it as its default
     * hyphenationFrequency.
     */
    public static final int isApi23 = android.os.Build.VERSION.SDK_INT >= 23 ? 1 : 0;
    public static Constructor staticLayoutCtor = null;
    public static TextDirectionHeuristic textDirection;
    public boolean isRtl;
    public Layout.Alignment alignment;
    public TextUtils.TruncateAt ellipsize;
    public int hyphenationFrequency;
    public boolean includePad;
    public int maxLines;
    public float lineSpacing;
    public int textEnd;
    public CharSequence text;
    public final TextPaint paint;
    public final int width;
    /**
     * Set only after the constructor lookup succeeds; while it is false, every pre-23 build
     * retries the lookup.
     */
    public static boolean reflectionReady = false;

    public StaticLayoutBuilder(CharSequence text, TextPaint paint, int width) {
        this.text = text;
        this.paint = paint;
        this.width = width;
        // Defaults to the full text length; build clamps it to the length of the text it actually
        // lays out.
        this.textEnd = text.length();
        this.alignment = Layout.Alignment.ALIGN_NORMAL;
        this.maxLines = Integer.MAX_VALUE;
        this.lineSpacing = 1f;
        this.hyphenationFrequency = StaticLayoutBuilder.isApi23;
        this.includePad = true;
        this.ellipsize = null;
    }

    /**
     * Changes fields as it runs: a null text becomes empty, textEnd is clamped and alignment may
     * switch, so a second call sees those values.
     */
    public final StaticLayout build() throws Settings2 {
        if(this.text == null) {
            this.text = "";
        }

        // A negative width is treated as 0, so -5 lays out at width 0.
        int layoutWidth = Math.max(0, this.width);
        CharSequence displayText = this.text;
        // For a single line, the text is shortened to fit the width before layout, using the
        // ellipsize mode set on this builder.
        if(this.maxLines == 1) {
            displayText = TextUtils.ellipsize(displayText, this.paint, ((float)layoutWidth), this.ellipsize);
        }

        // Keeps the end inside the shortened text: if an 11-char text is ellipsized to 6 chars,
        // textEnd drops from 11 to 6.
        this.textEnd = Math.min(displayText.length(), this.textEnd);
        if(Build.VERSION.SDK_INT >= 23) {
            // Single-line right-to-left text is aligned opposite, and the field keeps this value
            // afterwards.
            if(this.isRtl && this.maxLines == 1) {
                this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
            }

            StaticLayout.Builder builder = AppSettings.obtainBuilder(displayText, this.textEnd, this.paint, layoutWidth);
            AppSettings.setAlignment(builder, this.alignment);
            AppSettings.setIncludePad(builder, this.includePad);
            TextDirectionHeuristic direction = this.isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
            AppSettings.setTextDirection(builder, direction);
            if(this.ellipsize != null) {
                AppSettings.setEllipsize(builder, this.ellipsize);
            }

            AppSettings.setMaxLines(builder, this.maxLines);
            // The spacing setter is skipped at the default of 1. Hyphenation is set only when more
            // than one line is allowed.
            if(this.lineSpacing != 1f) {
                AppSettings.setLineSpacing(builder, this.lineSpacing);
            }

            if(this.maxLines > 1) {
                AppSettings.setHyphenationFrequency(builder, this.hyphenationFrequency);
            }

            return builder.build();
        }

        // Older platforms: use the hidden StaticLayout constructor through reflection
        if(!StaticLayoutBuilder.reflectionReady) {
            boolean useRtl;
            try {
                if(!this.isRtl) {
                    useRtl = false;
                }
                else if(Build.VERSION.SDK_INT >= 23) {
                    useRtl = true;
                }
                else {
                    useRtl = false;
                }

                // The direction is stored statically alongside the constructor, so the value from
                // the first call is reused by later builds.
                StaticLayoutBuilder.textDirection = useRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;

                // Looks up the constructor taking text, start, end, paint, width, alignment,
                // direction, two floats, the include-pad flag, a TruncateAt, an int and maxLines,
                // and makes it callable although it is not public.
                StaticLayoutBuilder.staticLayoutCtor = StaticLayout.class.getDeclaredConstructor(CharSequence.class, Integer.TYPE, Integer.TYPE, TextPaint.class, Integer.TYPE, Layout.Alignment.class, TextDirectionHeuristic.class, Float.TYPE, Float.TYPE, Boolean.TYPE, TextUtils.TruncateAt.class, Integer.TYPE, Integer.TYPE);
                StaticLayoutBuilder.staticLayoutCtor.setAccessible(true);
                StaticLayoutBuilder.reflectionReady = true;
            }
            catch(Exception e) {
                // Any lookup failure is wrapped in Settings2, and reflectionReady stays false.
                throw new Settings2(e);
            }
        }

        try {
            // checkNotNull throws if the constructor or direction is missing; the catch below
            // wraps that exception like any other.
            Constructor constructor = Preconditions.checkNotNull(StaticLayoutBuilder.staticLayoutCtor);
            // Passes start 0 and end textEnd, fixed 1f and 0f in the float slots so lineSpacing is
            // not applied, null for TruncateAt (single-line text was already shortened above),
            // then layoutWidth again and maxLines.
            return (StaticLayout)constructor.newInstance(displayText, 0, this.textEnd, this.paint, layoutWidth, this.alignment, Preconditions.checkNotNull(StaticLayoutBuilder.textDirection), 1f, 0f, Boolean.valueOf(this.includePad), null, layoutWidth, this.maxLines);
        }
        catch(Exception e) {
            throw new Settings2(e);
        }
    }
}
