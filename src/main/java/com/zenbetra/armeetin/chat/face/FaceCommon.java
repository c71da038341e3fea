/*
 * Builds and parses the text form of chat faces, an escape such as \::a12], and converts it to
 * image spans and back. The per-type tables (total faces, faces per page, grid columns) are
 * indexed by the first byte of the type minus 'a', so "a" reads slot 0 and "b" slot 1. The page
 * adapter and the grid read their layout from these getters. convertToFaceString covers each
 * type-a escape in a message with an ImageSpan whose source is the escape itself, and
 * getEscapeStringFromCharSequence writes those sources back out, so edited text can be turned back
 * into escapes.
 */
package com.zenbetra.armeetin.chat.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.zenbetra.armeetin.ConfigManager;
import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.R;
import com.zenbetra.armeetin.util.DisplayUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

public class FaceCommon {

    /*
    字符串的使用方式：
        表情前缀 + String(type)+ String(index) + 表情后缀
        比如 type 为a，index 为12，则转义后为：
        \::a12]
     */
    public static final String FACE_PREFIX = "\\::";
    public static final String FACE_AFFIX = "]";

    public static final String TYPE_A = "a";
    public static final String TYPE_B = "b";

    private static final String FACE_URL="http://pic.emojihost.example/emoji/static/b[0-29].gif";

    /*
    每种类型表情的总数，数组下标为类型首字母减去'a'
     */
    private static final int[] FACE_COUNT = {110,30};

    /**
     * Faces on one grid page per type, indexed like FACE_COUNT; for type a the grid adapter adds
     * one more cell for delete.
     */
    private static final int[] FACE_COUNT_IN_PAGE = {20,8};

    /**
     * Grid columns per type, indexed like FACE_COUNT: 7 for a, 4 for b.
     */
    private static final int[] FACE_COLUMN_COUNT  = {7,4};

    /**
     * Type-a image spans are drawn this many dp square.
     */
    public static final int FACE_A_SIZE = 20;
    public static final int FACE_B_SIZE = 60;

    public static final String DRAWABLE_PRE = "";

    /**
     * As a regex this is \\::a([0-9]+)], where \\ matches one literal backslash; it matches only
     * type-a escapes and captures the digits, so type-b escapes pass through convertToFaceString
     * untouched.
     */
    private static final String REGEX_STRING = "\\\\::a([0-9]+)]";

    /**
     * 获取当前类型表情的总数
     * @param type 当前表情类型
     */
    public static int getFaceCount(String type){
        int ret = 0;
        // Only the first byte of type counts, taken in the platform default charset: "a" gives
        // slot 0, "b" slot 1, and any other first letter returns 0. An empty type throws
        // ArrayIndexOutOfBoundsException.
        char ct = (char)type.getBytes()[0];
        int indexOrdinal = ct - 'a';
        if (indexOrdinal < FACE_COUNT.length && indexOrdinal >=0)
        {
            ret = FACE_COUNT[indexOrdinal];
        }

        return ret;
    }


    /**
     * 获取当前类型表情的GridView中的列数
     * @param type 当前表情类型
     */
    public static int getFaceColumnCount(String type){
        int ret = 0;
        // Same first-byte lookup as getFaceCount, with the same 0 result for unknown types.
        char ct = (char)type.getBytes()[0];
        int indexOrdinal = ct - 'a';
        if (indexOrdinal < FACE_COLUMN_COUNT.length && indexOrdinal >=0)
        {
            ret = FACE_COLUMN_COUNT[indexOrdinal];
        }

        return ret;
    }

    public static int getNumInPage(String type){
        int ret = 0;
        // Same first-byte lookup, on the per-page table.
        char ct = (char)type.getBytes()[0];
        int indexOrdinal = ct - 'a';
        if (indexOrdinal < FACE_COUNT_IN_PAGE.length && indexOrdinal >=0)
        {
            ret = FACE_COUNT_IN_PAGE[indexOrdinal];
        }

        return ret;
    }

    public static int getPageCount(String type){
        int ret = 0;
        char ct = (char)type.getBytes()[0];
        int indexOrdinal = ct - 'a';
        if (indexOrdinal < FACE_COUNT.length && indexOrdinal < FACE_COUNT_IN_PAGE.length && indexOrdinal >=0)
        {
            // Float division, then ceiling, so a partly filled last page still counts: type a
            // gives 110/20 = 5.5, so 6 pages; type b gives 30/8 = 3.75, so 4.
            float pageCount = ((float)FACE_COUNT[indexOrdinal])/FACE_COUNT_IN_PAGE[indexOrdinal];
            ret = (int)Math.ceil(pageCount);
        }

        return ret;
    }

    /*
    获取表情转义的字符串
     */
    public static String getBaseEmojiString(String index){
        StringBuilder sb = new StringBuilder();
        // Always uses type a, so index "12" yields \::a12]. This is the source of each ImageSpan
        // and the text that getEscapeStringFromCharSequence writes back.
        sb.append(FACE_PREFIX).append(TYPE_A).append(index).append(FACE_AFFIX);

        return sb.toString();
    }

    /**
     * Looks up name, such as "b5", as a drawable in the app package. getIdentifier returns 0 when
     * no such resource exists, the GifDrawable constructor then throws, and null is returned, so
     * callers must check the result.
     */
    public static GifDrawable getGifFaceDrawable(String name,Context context){
        StringBuilder sb = new StringBuilder();
        sb.append(DRAWABLE_PRE).append(name);

        int drawableID = context.getResources().getIdentifier(sb.toString(), "drawable", context.getPackageName());
        GifDrawable gifDrawable = null;

        try {
            gifDrawable = new GifDrawable(context.getResources(),drawableID);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gifDrawable;
    }

    /**
     * Returns the word ConfigManager has configured for name, or a generic tip string when there
     * is none; typeA picks the normal tip or the large-face tip.
     */
    public static String getEmojiEscapeWord(boolean typeA, String name, Context context) {
        String word = ConfigManager.get().getEmoji(name);
        if (word == null) {
            if (typeA) {
                word = context.getResources().getString(R.string.faceTip);
            } else {
                word = context.getResources().getString(R.string.largeFaceTip);
            }
        }
        return word;
    }

    /**
     * Loads drawable a<index>, sizes it to FACE_A_SIZE dp square, and wraps it in a bottom-aligned
     * span whose source is the escape string. Any failure, such as id 0 for a missing resource
     * making getDrawable throw, returns null, so convertToFaceString falls back to text.
     */
    public static ImageSpan getFaceImageSpan(String index, Context context) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(DRAWABLE_PRE).append(TYPE_A).append(index);

            int drawableID = context.getResources().getIdentifier(sb.toString(), "drawable", context.getPackageName());

            Drawable drawable=context.getResources().getDrawable(drawableID);
            drawable.setBounds(0,0, DisplayUtils.dp2px(MeetInApplication.getContext(),FACE_A_SIZE), DisplayUtils.dp2px(MeetInApplication.getContext(),FACE_A_SIZE));
            return new ImageSpan(drawable,FaceCommon.getBaseEmojiString(index),ImageSpan.ALIGN_BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
        比如原消息为: 我\::a12], 转换预想结果为: 我$
     */
    public static SpannableStringBuilder convertToFaceString(CharSequence message,Context context) {

        // The builder edits a copy while the matcher scans the unchanged message, which is why
        // offsets need shift.
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        Pattern pattern = Pattern.compile(REGEX_STRING);
        Matcher matcher = pattern.matcher(message);
        // Match offsets come from the original message; shift is how far the replacements so far
        // have moved them in the builder.
        int shift = 0;
        while(matcher.find()) {
            String index = matcher.group(1);
            //通过上面匹配得到的字符串来生成图片资源id
            ImageSpan span = getFaceImageSpan(index,context);
            //通过图片资源id来得到bitmap，用一个ImageSpan来包装
            if (span != null) {
                //将该图片替换字符串中规定的位置中
                builder.setSpan(span, matcher.start() + shift, matcher.end() + shift, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // No image could be made, so the escape text is replaced by the configured word or
                // the tip string, which changes the builder's length.
                String word = ConfigManager.get().getEmoji(index);
                if (word == null) {
                    word = context.getResources().getString(R.string.faceTip);
                }
                builder.replace(matcher.start() + shift, matcher.end() + shift, word);
                // Example: in 我\::a12] the match is [1,8). Replacing its 7 chars with a 4-char
                // word makes shift -3, so a later match found at original offset 10 is edited at
                // 7. Matches that get a span leave shift as it is.
                shift += word.length() - matcher.group().length();
            }
        }

        return builder;
    }

    /*
        获取转换为字符串的表情(比如\::a23])
     */
    public static String getEscapeStringFromCharSequence(final SpannableStringBuilder builder){

        StringBuilder sb = new StringBuilder();

        // Plain text between spans is copied as it is, and the text under each ImageSpan is
        // replaced by its source. Example: 我[img]好, with a span over [1,2) whose source is
        // \::a12], becomes 我\::a12]好.
        ImageSpan[] imageSpans = builder.getSpans(0, builder.length(), ImageSpan.class);
        // getSpans gives the order they were set in, not text order
        Arrays.sort(imageSpans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return builder.getSpanStart(a) - builder.getSpanStart(b);
            }
        });
        int start = 0;
        int end = 0;
        for (ImageSpan imageSpan : imageSpans)
        {
            start = builder.getSpanStart(imageSpan);

            char[] dest = new char[start - end];
            builder.getChars(end, start, dest, 0);
            sb.append(dest);
            sb.append(imageSpan.getSource());

            // end marks where the next gap of plain text begins.
            end = builder.getSpanEnd(imageSpan);
        }
        // Copies the text after the last span, or the whole builder when it has no spans.
        if (builder.length() > end)
        {
            char[] dest = new char[builder.length() - end];
            builder.getChars(end, builder.length(), dest, 0);
            sb.append(dest);
        }

        return sb.toString();
    }



    /**
     * Builds a remote GIF address from name; unlike getGifFaceDrawable, it does no resource
     * lookup.
     */
    public static String getGifEmojiUrl(String name){
        StringBuilder sb = new StringBuilder();
        sb.append("http://pic.emojihost.example/emoji/static/").append(name).append(".gif");

        return sb.toString();
    }



}
