/*
 * Shows a full-screen pager over a list of MISImageBean objects passed in the launching Intent,
 * and lets the user toggle each image's checked flag up to a maximum count. init reads the extras,
 * seeds selectedList and selectCount from beans already checked, and hands the list to the pager.
 * Page changes and taps on the select button both go through setSelect, which refreshes the toggle
 * icon and the count text. onClick keeps each bean's isChecked flag, selectCount and selectedList
 * in step. Leaving returns the selected paths under "M_LIST", and the bottom view also sets
 * "finish" to true.
 */
package me.nereo.multi_image_selector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.adapter.MISImageBrowserAdapter;
import me.nereo.multi_image_selector.bean.MISImageBean;
import me.nereo.multi_image_selector.view.MISScrollViewPager;

public class MISImageBrowserActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    public static final String IMAGES = "images";
    public static final String POSITION = "position";

    private MISScrollViewPager mSvpPager;
    ImageView select;
    private MISImageBrowserAdapter mAdapter;

    LinearLayout back;

    private int mPosition;
    private View bottomBlurBackground;
    private TextView mSelectCount;
    private int selectCount;
    private ArrayList<String> selectedList = new ArrayList<>();

    List<MISImageBean> imagesList;

    private int mDesireImageCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mis_imagebrowser);
        initViews();
        initEvents();
        init();
    }

    private void initViews() {
        mSvpPager = (MISScrollViewPager) findViewById(R.id.mis_imagebrowser_svp_pager);
        select = (ImageView) findViewById(R.id.mis_select);
        back = (LinearLayout) findViewById(R.id.mis_back);
        bottomBlurBackground = findViewById(R.id.bottom_blur_background);
        mSelectCount = (TextView) findViewById(R.id.mis_select_count);
    }


    private void initEvents() {
        mSvpPager.setOnPageChangeListener(this);
        select.setOnClickListener(this);
        back.setOnClickListener(this);
        bottomBlurBackground.setOnClickListener(this);
    }

    private void init() {
        // Falls back to a limit of 3 when the caller passes no "max_select_count".
        mDesireImageCount = getIntent().getIntExtra("max_select_count", 3);
        mPosition = getIntent().getIntExtra(POSITION, 0);
        imagesList = (List<MISImageBean>) getIntent().getSerializableExtra(IMAGES);
        if (imagesList != null) {
            for (MISImageBean bean : imagesList) {
                if (bean.isChecked) {
                    selectedList.add(bean.path);
                    selectCount++;
                }
            }
        }
        mTotal = imagesList.size();
        // Clamps an out-of-range start index to the last image, e.g. total 5 and position 7 gives
        // 4.
        if (mPosition >= mTotal) {
            mPosition = mTotal - 1;
        }
        if (mTotal > 1) {
            // Offsets the start item by total*1000, e.g. total 5 and position 2 gives 5002; every
            // later lookup takes the index modulo the list size, so 5002 % 5 maps back to 2.
            // Moving to a different item reports the page as selected, so no explicit
            // onPageSelected call is needed here.
            mPosition = mPosition + (mTotal) * 1000;
            mAdapter = new MISImageBrowserAdapter(this, imagesList);
            mSvpPager.setAdapter(mAdapter);
            mSvpPager.setPageTransformer(true, new MISDepthPageTransformer());
            mSvpPager.setCurrentItem(mPosition, false);
        }
        if (mTotal == 1) {
            mAdapter = new MISImageBrowserAdapter(this, imagesList);
            mSvpPager.setAdapter(mAdapter);
            mSvpPager.setPageTransformer(true, new MISDepthPageTransformer());
            mSvpPager.setCurrentItem(mPosition, false);
            // The pager is already on item 0, so it reports no page selected; show the state here.
            onPageSelected(mPosition);
        }
    }

    /**
     * Draws bkg shrunk by a factor of 8 into a small overlay, shifted so that the view's area
     * lines up, blurs it with radius 2 and sets it as the view's background. For example, an
     * 800x120 view gives a 100x15 overlay. Nothing happens until the view has a non-zero width and
     * height.
     */
    private void blur(Bitmap bkg, View view) {
        float scaleFactor = 8;
        float radius = 2;
        int width = view.getWidth();
        int height = view.getHeight();
        if (width > 0 && height > 0) {
            Bitmap overlay = Bitmap.createBitmap((int) (width / scaleFactor), (int) (height / scaleFactor), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlay);
            canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
            canvas.scale(1 / scaleFactor, 1 / scaleFactor);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bkg, 0.0F, 0.0F, paint);
            overlay = FastBlur.doBlur(overlay, (int) radius, true);
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
        }
    }

    boolean firstLoad = true;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Clears the bottom view's background on every scroll callback.
        bottomBlurBackground.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        // Maps the offset pager index back into the list, e.g. 5002 % 5 = 2.
        MISImageBean imageBean = imagesList.get(mPosition % imagesList.size());
        boolean isChecked = imageBean.isChecked;
        setSelect(isChecked);
        if (firstLoad) {
            firstLoad = false;
        }
    }

    private void setSelect(boolean isChecked) {
        if (isChecked) {
            select.setImageResource(R.drawable.btn_selected);
        } else {
            select.setImageResource(R.drawable.btn_unselected);
        }
        // The count text is refreshed on every call, whichever icon is shown.
        mSelectCount.setText(String.valueOf(selectCount));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private int mTotal;

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.mis_select) {
            // Reduces the pager's offset item to a list index, the same way onPageSelected does.
            mPosition = mSvpPager.getCurrentItem() % mTotal;
            MISImageBean image = imagesList.get(mPosition);
            boolean isChecked = !image.isChecked;
            if (isChecked) {
                // Rejects a selection that would pass the limit, e.g. with a maximum of 3 and 3
                // already chosen, 4 > 3 shows the toast and changes nothing.
                if ((selectCount + 1) > mDesireImageCount) {
                    Toast.makeText(this, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                selectCount++;
                selectedList.add(image.path);
            } else {
                selectCount--;
                // Removes the path by value, so the entry added for this image is dropped.
                selectedList.remove(image.path);
            }
            // The flag is written only after the limit check passes, so the bean, the count and
            // the list never disagree.
            image.isChecked = isChecked;
            setSelect(isChecked);
        } else if (view.getId() == R.id.mis_back) {
            onBackPressed();
        } else if (view.getId() == R.id.bottom_blur_background) {
            // Confirms the selection: returns the same list as back, plus the "finish" flag set to
            // true.
            Intent intent = new Intent();
            intent.putStringArrayListExtra("M_LIST", selectedList);
            intent.putExtra("finish", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the current selection without the "finish" extra, so it still counts as
        // RESULT_OK.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("M_LIST", selectedList);
        setResult(RESULT_OK, intent);
        finish();
    }


}
