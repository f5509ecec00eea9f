/*
 * Adapts a list of ad-data maps into app-wall rows, one map per row. getView inflates a row only
 * when no recycled view is given, then finds its icon view. It leaves the icon work to the hosting
 * AppWallActivity's handler by message: what 3 for rows whose map has the checked key, what 4 for
 * the rest. The context must therefore be an AppWallActivity, because the cast is needed to reach
 * its handler.
 */
package com.calvonia.appwall;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.calvonia.adplugincore.ResourceHelper;
import com.calvonia.promotion.PromotionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppWallAdapter extends BaseAdapter {
	private Context context;

	private List<Map<String, Object>> items;

	public AppWallAdapter(Context context, List<Map<String, Object>> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each row's id is its position, so an id follows the list order rather than the item.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			int itemLayoutId = ResourceHelper.getResourceId(context.getApplicationContext().getPackageName(), StringResolver.resolve(""),
					StringResolver.resolve(""));
			view = LayoutInflater.from(context).inflate(itemLayoutId, null);
		}
		// The icon is looked up on every call, because a recycled row's icon must be updated for
		// the new position.
		int iconId = ResourceHelper.getResourceId(context.getApplicationContext().getPackageName(),
				StringResolver.resolve(""), StringResolver.resolve(""));
		ImageView icon = (ImageView) view.findViewById(iconId);

		Map<String, Object> adItem = items.get(position);
		// When this key is present, the bitmap is decoded here on the calling thread before the
		// message is posted.
		if (adItem.get(StringResolver.resolve("")) != null) {
			String clickUrl = (String) adItem.get(StringResolver.resolve(""));
			Bitmap bitmap = PromotionHelper.decodeSampledBitmap((String) adItem.get(StringResolver.resolve("")));

			// the activity's handler sets the icon on the UI thread
			List<Object> list = new ArrayList<Object>();
			list.add(icon);
			list.add(bitmap);
			list.add(clickUrl);

			Message msg = new Message();
			msg.what = 3;
			msg.obj = list;
			((AppWallActivity) context).handler.sendMessage(msg);
		} else {
			// For entries without the key, arg1 carries this looked-up resource id and obj carries
			// the icon view.
			int loadingId = ResourceHelper.getResourceId(context.getApplicationContext().getPackageName(), StringResolver.resolve(""),
					StringResolver.resolve(""));
			Message msg = new Message();
			msg.what = 4;
			msg.obj = icon;
			msg.arg1 = loadingId;
			((AppWallActivity) context).handler.sendMessage(msg);
		}

		return view;
	}

}
