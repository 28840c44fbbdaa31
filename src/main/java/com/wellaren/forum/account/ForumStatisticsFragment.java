/*
 * Shows a forum module's statistics in a themed card with one row per figure the server returned.
 * When the activity is created, and again on refresh or on an activity result with request code
 * 111, it starts a StatisticsLoadTask. The task fetches a ServiceResult through the forum manager
 * on a background thread, loading the module's forum config first if needed. Back on the UI
 * thread, it turns each non-null count into a label/value StatisticsItem and hands the list to a
 * StatisticsListCard. If there are no items, it shows the empty view instead. The progress bar is
 * shown before each load and faded out afterwards.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.model.StatisticsItem;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.service.result.ServiceResult;
import com.wellaren.task.AsyncTaskBase;
import com.documentaries.movies.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

	/**
	 * Read from the fragment arguments in onActivityCreated; the background task uses it, so it
	 * must be set before any load starts.
	 */
	protected long moduleId;
	private ForumModule forumModule;
	protected ApplicationContext appContext;

	/**
	 * Holds the most recent load; the refresh handler checks its status to avoid running two loads
	 * at once.
	 */
	private StatisticsLoadTask loadTask;
	private TextView emptyView;
	private CardViewNative statisticsCard;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// The theme choice compares the exact string "DARK"; any other PrimaryBgColor value falls
		// back to the light layout.
		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_statistics_light, null);
		}
		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumModule = appContext.forumManager.getModule(moduleId);

		// Both views are looked up in the activity's view hierarchy and stay hidden until the
		// first load decides which one to show.
		statisticsCard = getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);

		emptyView = getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new StatisticsLoadTask();
		loadTask.execute();

	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		// Color.parseColor throws on a malformed ActionBarBgColor, so the whole icon choice is
		// guarded and only logs on failure.
		try {
			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);

			// Pick the refresh icon that contrasts with the action bar colour
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
				menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_refresh:
			// Starts a new load only when none exists or the last one reached FINISHED; a tap
			// while a load is running does nothing.
			if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
				loadTask = new StatisticsLoadTask();
				loadTask.execute();
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does one statistics fetch; onPreExecute, onPostExecute and the listener all touch views, so
	 * only doInBackground runs off the UI thread.
	 */
	private final class StatisticsLoadTask extends AsyncTaskBase {

		private StatisticsLoadTask() {
		}

		@Override
		protected final void onPreExecute() {
			try {
				final ProgressBar progressBar = getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadStatistics();
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(final Object result) {
			ServiceResult serviceResult = (ServiceResult) result;

			// The task can finish after the fragment is detached; without this check, getString
			// and the view updates below would fail with no host.
			if (!isAdded()) {
				return;
			}

			// A null result (the fetch threw), a failed result or missing data all lead to the
			// empty-view branch below.
			if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
				// The default DecimalFormat groups digits for the default locale, so 1234567
				// becomes "1,234,567" in an English locale.
				DecimalFormat formatter = new DecimalFormat();
				List<StatisticsItem> items = new ArrayList<StatisticsItem>();
				// Each count is optional. Only non-null fields become rows, in this fixed order,
				// so a response with just totalPosts and totalOnline gives two rows.
				if (((ForumStatistics) serviceResult.data).totalThreads != null) {
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.total_threads);
					item.value = formatter.format(((ForumStatistics) serviceResult.data).totalThreads);
					items.add(item);
				}
				if (((ForumStatistics) serviceResult.data).totalPosts != null) {
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.total_posts);
					item.value = formatter.format(((ForumStatistics) serviceResult.data).totalPosts);
					items.add(item);
				}
				if (((ForumStatistics) serviceResult.data).totalMembers != null) {
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.total_members);
					item.value = formatter.format(((ForumStatistics) serviceResult.data).totalMembers);
					items.add(item);
				}
				if (((ForumStatistics) serviceResult.data).activeMembers != null) {
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.active_members);
					item.value = formatter.format(((ForumStatistics) serviceResult.data).activeMembers);
					items.add(item);
				}
				if (((ForumStatistics) serviceResult.data).totalOnline != null) {
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.total_online);
					item.value = formatter.format(((ForumStatistics) serviceResult.data).totalOnline);
					items.add(item);
				}
				if (((ForumStatistics) serviceResult.data).guestOnline != null) {
					StatisticsItem item = new StatisticsItem();
					item.label = getString(R.string.guest_online);
					item.value = formatter.format(((ForumStatistics) serviceResult.data).guestOnline);
					items.add(item);
				}
				if (items.size() > 0) {
					StatisticsListCard statisticsListCard = new StatisticsListCard(appContext);
					// The card's row builder c() loops over items, so the list must be assigned
					// before w() is called.
					statisticsListCard.items = items;
					statisticsListCard.w();
					// The first load attaches the card with setCard; later loads pass the new card
					// to the view's a method.
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(statisticsListCard);
					} else {
						statisticsCard.a(statisticsListCard);
					}
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);

				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				// On failure, the server message is shown as a toast only when it is non-empty; a
				// null result shows only the empty view.
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
					Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
				}
			}

			// The progress bar fades out and HideProgressListener hides it when the animation
			// ends; getView() can be null once the view is destroyed.
			try {
				if (getView() != null) {
					final ProgressBar progressBar = getView().findViewById(R.id.progress);
					Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		/**
		 * Returns null when anything throws, including a missing module, so the caller treats an
		 * exception like a failed fetch.
		 */
		private ServiceResult<ForumStatistics> loadStatistics() {
			ServiceResult<ForumStatistics> result = null;
			try {
				// A module without a loaded forum config gets it loaded first, so getStatistics
				// runs with the config in place.
				if (forumModule.config == null) {
					appContext.forumManager.loadForum(moduleId);
				}
				result = appContext.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return result;
		}
	}

	/**
	 * Sets the progress bar to GONE when the fade ends; without this, the bar would return to full
	 * view after the animation.
	 */
	final class HideProgressListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public HideProgressListener(final ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Starts a reload on this request code without the running-task check used by the refresh
		// menu.
		case 111:
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
			break;
		}
	}

	/**
	 * Builds the list card from items: a() supplies the titled header, c() makes one row per item,
	 * and the two-argument a binds a row to its themed layout from d().
	 */
	public final class StatisticsListCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		List<StatisticsItem> items;
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> rowItems;

		public StatisticsListCard(Context context) {
			super(context);
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			StatisticsHeaderCard header = new StatisticsHeaderCard(v);
			header.A = getString(R.string.statistics);
			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// Rebuilds the row list from items on each call, giving every row the same list icon;
			// a null items would throw here.
			this.rowItems = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			for (StatisticsItem statisticsItem : items) {
				StatisticsRowItem item = new StatisticsRowItem(this);
				item.label = statisticsItem.label;
				item.value = statisticsItem.value;
				item.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rowItems.add(item);
			}
			return rowItems;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 object, View convertView) {
			TextView label = convertView.findViewById(R.id.row_label);
			TextView value = convertView.findViewById(R.id.row_value);
			ImageView icon = convertView.findViewById(R.id.icon);

			StatisticsRowItem item = (StatisticsRowItem) object;
			label.setText(item.label);
			// Values longer than 20 characters are cut to their first 19 and followed by "...". A
			// 25-character value therefore shows as 22 characters, and tapping the row toasts the
			// full text.
			if (item.value.length() > 20) {
				value.setText(item.value.substring(0, 19) + "...");
			} else {
				value.setText(item.value);
			}

			icon.setImageResource(item.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		/**
		 * Uses the same "DARK" test as onCreateView, so the rows match the fragment's theme.
		 */
		@Override
		public final int d() {
			int layout;
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				layout = R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				layout = R.layout.forum_statistics_cardwithlist_item_light;
			}
			return layout;
		}

		public final class StatisticsRowItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			public int iconRes;
			public String label;
			public String value;

			public StatisticsRowItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				// The click handler casts the tapped item back to StatisticsRowItem and toasts its
				// full value, which is the only place an untruncated long value is shown.
				this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject) {
						StatisticsRowItem item = (StatisticsRowItem) listObject;
						Toast.makeText(appContext, item.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		/**
		 * Header whose bind method a(View) fills the icon from imageUrl and the title from A,
		 * which StatisticsListCard.a() sets to the statistics string.
		 */
		public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {
			public String imageUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(View view) {
				if (view != null) {
					SimpleDraweeView headerArtView = view.findViewById(R.id.card_header_ico);
					if (headerArtView != null) {
						// An empty or null imageUrl hides the icon view rather than leaving an
						// empty placeholder.
						if (!TextUtils.isEmpty(imageUrl)) {
							try {
								// Builds an image controller for the parsed URL and passes in the
								// view's current controller. If parsing or building throws, the
								// error is logged and the view keeps its previous image.
								headerArtView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setTapToRetryEnabled(false)
										.setOldController(headerArtView.getController()).build());

							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						} else {
							headerArtView.setVisibility(View.GONE);
						}
					}
					TextView headerTextView = view.findViewById(R.id.card_header_title);
					if (headerTextView != null) {
						headerTextView.setText(A);

						// The title colour follows the same theme test, using the dark or light
						// title colour resource.
						if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
							headerTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							headerTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}

					}

				}
			}
		}
	}

}
