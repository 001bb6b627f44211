/*
 * Implements a floating menu panel whose items open a user-center page, an external page, a
 * customer-service page, account switching and account binding. Views are looked up and click
 * handlers attached once inflation finishes. The panel stays invisible until show() places it
 * beside an anchor point. When the anchor is on the right half of the screen, the panel is
 * right-aligned and its items are shifted left by 42dp. Its width is the measured content width
 * plus 52dp, recomputed on attach and whenever the bind row is toggled. The feedback red dot's
 * state is forwarded to FloatManager.
 */
package com.dropbox.mfsdk.floatview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.MFConfig;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.AppUtils;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.utils.Utils;
import com.dropbox.mfsdk.view.MFActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MenuView extends LinearLayout {
	private Context mContext;
	private TextView mTvAccount;
	private TextView mTvFs;
	private TextView mTvChange;
	private FrameLayout mTvFeedback;
	private FrameLayout flBind;
	private ImageView feedback_red_message;

	/**
	 * Side chosen by the last show() call; true when the anchor was right of the screen's
	 * midpoint.
	 */
	private boolean mIsRight = false;
	private String mDevNotice = "";

	public MenuView(Context context) {
		super(context);
		init(context);
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// Kept hidden until show() positions the panel, so it never appears at its unpositioned
		// layout location.
		setVisibility(View.INVISIBLE);

		mContext = context;
		// Text of the toast shown by each open method when its target URL is empty.
		mDevNotice = ResourceUtils.getStringText(context, "warn_notice");
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only after inflation, so lookups happen here; mContext was already set
		// by init() in every constructor.
		initView(mContext);
	}

	/**
	 * Starts true, so the inflated item positions count as the right-side layout: a first show on
	 * the right moves nothing, and a first show on the left shifts every item by +42dp.
	 */
	boolean restoreRight = true;
	private void refreshFloatMenu(boolean right){
		// Shifts are applied only when the side changes, so repeated shows on the same side never
		// make the items drift.
		if (restoreRight == right){
			return;
		}
		restoreRight = right;
		// Converts 42dp to pixels; at density 2.0 this gives 84px.
		int dx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				42, mContext.getResources().getDisplayMetrics());
		if (right){
			mTvAccount.setX(mTvAccount.getX()-dx);
			mTvFeedback.setX(mTvFeedback.getX()-dx);
			mTvFs.setX(mTvFs.getX()-dx);
			flBind.setX(flBind.getX()-dx);
			mTvChange.setX(mTvChange.getX()-dx);
		}else{
			mTvAccount.setX(mTvAccount.getX()+dx);
			mTvFeedback.setX(mTvFeedback.getX()+dx);
			mTvFs.setX(mTvFs.getX()+dx);
			flBind.setX(flBind.getX()+dx);
			mTvChange.setX(mTvChange.getX()+dx);
		}

	}

	private void initView(final Context context) {
		feedback_red_message = findViewById(ResourceUtils
				.getId(context, "feedback_red_message"));
		mTvAccount = findViewById(ResourceUtils.getId(context,
				"tv_account"));
		mTvAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserCenter();
			}
		});

		mTvFs = findViewById(ResourceUtils.getId(context, "tv_fs"));
		MFConfig appCache = (MFConfig) ECache.get(context).getAsObject(MFContext.MF_CONFIG);
		// If no config is cached, the first group is false and the && short-circuits, so
		// getVerify_version() is never called on null and the item is hidden.
		if((appCache !=null && !appCache.getVerify_mode().equals("on")) && !appCache.getVerify_version().equals(AppUtils.getAppVersionName(context))){
			mTvFs.setVisibility(View.VISIBLE);
		}else{
			mTvFs.setVisibility(View.GONE);
		}

		mTvFs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openFs();
			}
		});
		mTvFeedback = findViewById(ResourceUtils.getId(context,
				"tv_feedback"));
		mTvFeedback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openFeedback();
				// The dot is hidden before setTotalRed() reads its visibility, so the total
				// indicator is switched off too.
				feedback_red_message.setVisibility(View.INVISIBLE);
				setTotalRed();
			}
		});

		mTvChange = findViewById(ResourceUtils.getId(context,
				"tv_change"));
		mTvChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openChangeAccount();
				hide();
			}
		});

		flBind = findViewById(ResourceUtils.getId(context,
				"fl_bind_account"));
		flBind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bindAccount();
			}
		});

		// If the flag is off, both rows keep their visibility from the layout; the bind row is
		// shown only for the "Visitor" user type.
		if (MFContext.showChangeAccount){
			mTvChange.setVisibility(View.VISIBLE);
			if (MFContext.userType != null && MFContext.userType.equals("Visitor")) {
				flBind.setVisibility(VISIBLE);
			}
		}
	}

	private void setTotalRed(){
		boolean isShow = feedback_red_message.getVisibility() == View.VISIBLE;
		FloatManager.getInstance().showRedTotal(isShow);
	}

	/**
	 * 用户中心
	 */
	protected void openUserCenter() {
		// With an empty base URL nothing is launched and the notice toast is shown instead.
		if (!RemoteRequestUrl.User_Center.equals("")) {
			String token = ECache.get(mContext).getAsString(MFContext.K_Token);
			Intent intent = new Intent(getContext(), MFActivity.class);
			intent.putExtra("V", MFActivity.V_FBView);
			// Builds, for example, base?token=T&dv_type=0&app_id=A from the cached token and the
			// app id.
			intent.putExtra("R", RemoteRequestUrl.User_Center + "?token="
					+ token + "&dv_type=0&app_id=" + MFContext.appid);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getContext().startActivity(intent);
			hide();
		} else {
			Toast.makeText(getContext(), mDevNotice, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 外链
	 */
	protected void openFs() {
		if (!RemoteRequestUrl.FB_Page.equals("")) {
			String token = ECache.get(mContext).getAsString(MFContext.K_Token);
			String url = RemoteRequestUrl.FB_Page + "?token=" + token;
			// Opened with ACTION_VIEW, so the URL goes to whatever app handles it rather than to
			// MFActivity.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			getContext().startActivity(intent);
			hide();
		} else {
			Toast.makeText(getContext(), mDevNotice, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 客服
	 */
	protected void openFeedback() {
		if(!RemoteRequestUrl.customerUrl().equals("")){
			String token = ECache.get(mContext).getAsString(MFContext.K_Token);
			Intent intent = new Intent(getContext(), MFActivity.class);
			// "0".equals also covers a null cs_ctrl; every value other than "0", null included,
			// takes the customer view branch with URL-encoded app name, server name, role and
			// username.
			if("0".equals(UpdateInfo.cs_ctrl)){
				intent.putExtra("V", MFActivity.V_FBView);
				intent.putExtra(
						"R",
						RemoteRequestUrl.customerUrl()
								+ "?app_id="+ MFContext.appid +"&token=" + token
								+ "&device_type=0");
			}else{
				intent.putExtra("V", MFActivity.V_FBView_Customer);
				try {
					intent.putExtra("R", RemoteRequestUrl.customerUrl() + "?app_id=" + MFContext.appid
							+ "&app_name=" + URLEncoder.encode(AppUtils.getAppName(getContext()), "UTF-8")+ "&sname=" + URLEncoder.encode(MFContext.SNAME, "UTF-8")
							+ "&role=" + URLEncoder.encode(MFContext.ROLE, "UTF-8")
							+ "&uid="+ MFContext.UID +"&username=" + URLEncoder.encode(MFContext.username, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// If encoding throws, no R extra is added and the activity is still started.
					e.printStackTrace();
				}
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getContext().startActivity(intent);
			hide();
		}else{
			Toast.makeText(getContext(), mDevNotice, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 切换账号
	 */
	protected void openChangeAccount() {
		MF.switchMFAccount(getContext());
		hide();
	}

	protected void bindAccount() {
		MF.bindMFAccount(getContext());
		hide();
	}

	/**
	 * If l is past the midpoint, the panel's right edge is pulled back toward the anchor: with
	 * screenW 1080, l 900, width 400 and 48dp = 96px, left = 900 - 400 + 96 = 596.
	 */
	public void show(int l, int t, int screenW) {
		setVisibility(VISIBLE);
		int left = l;
		if (l > screenW / 2) {
			left = l - getWidth() + Utils.dip2px(getContext(), 48);
		}
		// Uses the layout-params width set in onAttachedToWindow, not the current measured width.
		int r = left + getLayoutParams().width;
		layout(left, t, r, t + getHeight());

		// When l is exactly half the screen width, neither branch runs and the previous side is
		// kept.
		if (l > screenW / 2) {
			mIsRight = true;
		}else if (l < screenW / 2){
			mIsRight = false;
		}
		refreshFloatMenu(mIsRight);
		invalidate();
	}

	public void hide() {
		setVisibility(GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Measures with no constraints to get the natural content width; the cast below requires
		// the parent to be a FrameLayout.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		int width = getMeasuredWidth();
		layoutParams.width = width + Utils.dip2px(getContext(), 52);// 宽度为内容宽度加额外边距
		setLayoutParams(layoutParams);
	}

	public void setBindVisible(boolean visible){
		// Null until inflation finishes, so calls made before then are ignored.
		if(flBind == null){
			return;
		}
		if (visible){
			flBind.setVisibility(VISIBLE);
		}else{
			flBind.setVisibility(GONE);
		}
		// Toggling the bind row changes the content width, so the width is recomputed the same way
		// as on attach.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		int width = getMeasuredWidth();
		layoutParams.width = width + Utils.dip2px(getContext(), 52);// 宽度为内容宽度加额外边距
		setLayoutParams(layoutParams);
	}

	public void showRedDot(boolean isShow){
		if (isShow){
			feedback_red_message.setVisibility(VISIBLE);
		}else{
			// INVISIBLE keeps the dot's space, so hiding it does not shift the feedback item's
			// layout.
			feedback_red_message.setVisibility(View.INVISIBLE);
		}
		invalidate();
	}
}
