/*
 * Shows the terminal's mail messages in a list, opens a chosen message in the main or right-hand
 * pane, and deletes several rows through the base class's selection mode. MailAdapter reads each
 * row live from the terminal singleton, but it caches the row count and the account's server
 * whenever notifyDataSetChanged runs, so every refresh goes through that call. While started, the
 * fragment listens for mail event 11 and redraws on the UI thread, and onStop removes that
 * listener. On tablets, onStart and openMail push the current message to the right pane, tracked
 * by selectedPosition and the adapter's selected id. CircleBitmapDrawable draws server and logo
 * icons centered in a fixed-size square.
 */
package net.syronix.metatrader4.ui.mail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.inject.Inject;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalMail;
import net.syronix.metatrader4.terminal.TerminalNews;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.types.MailMessage;
import net.syronix.metatrader4.types.ServerRecord;

import unnamed.Analytics;
import unnamed.ApiManager;
import unnamed.DisplayUtils;
import unnamed.IconLoader;
import unnamed.LetterAvatarDrawable;
import unnamed.PageController;
import unnamed.ScreenNavigator;

/**
 * List of mail messages
 */
public class MailListFragment extends BaseMailListFragment implements
        AdapterView.OnItemClickListener {
    /**
     * One adapter per fragment instance; onAttach creates it only once,
     * and every method here treats null as "not attached yet".
     */
    private MailAdapter adapter;
    /**
     * Static, so every instance shares these formatters; each constructor call sets both to UTC.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Row index of the message shown on tablets; -1 means none, and updateEmptyView moves it to 0
     * once rows exist.
     */
    private int selectedPosition = -1;
    @Inject
    PageController navigator;

    /**
     * Subscribed in onStart and removed in onStop; any event redraws the list and the empty view,
     * whatever its page, command or data.
     */
    private final ScreenNavigator mailListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int page, int command, Object data) {
            // A null activity means the fragment is detached, so the event is dropped.
            Activity activity = getActivity();
            if (activity == null)
                return;
            // Adapter and view changes must run on the UI thread, so the refresh is posted there.
            activity.runOnUiThread(this::refresh);
        }

        private void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            updateEmptyView();
        }
    };
    private final Handler handler = new Handler();
    public MailListFragment() {
        super(2);
        // Both formatters render in UTC, so a timestamp at 09:30 UTC reads 09:30 whatever the
        // device's zone.
        final TimeZone timeZone = TimeZone.getTimeZone("UTC");
        timeFormat.setTimeZone(timeZone);
        dateFormat.setTimeZone(timeZone);
    }

    private void openMail(int position) {
        final TerminalNews news = TerminalInstance.getInstance();
        if (news == null)
            return;

        final MailMessage record = (MailMessage) adapter.getItem(position);
        // A click on the message that is already open does nothing; onStop resets the id so this
        // check does not block the first click after a restart.
        if (record == null || adapter.getSelectedItemId() == record.id)
            return;

        // Marks the message read in the terminal; the refresh 500 ms later redraws its row in
        // normal rather than bold type.
        news.setReaded(record.id);
        if (DisplayUtils.isTablet())
            adapter.setSelectedItemId(record.id);

        Bundle bundle = new Bundle();
        bundle.putLong("MailId", record.id);
        bundle.putInt("ListPosition", position);
        // Phones replace the main content, while tablets show the message beside the list.
        final int layoutId = DisplayUtils.isTablet()
                ? R.id.content_right : R.id.content;
        navigator.sendCommand(layoutId, R.id.nav_view_mail, bundle);
        handler.postDelayed(this::refreshList, 500);
    }

    @Override
    public void deleteSelected() {
        final TerminalMail news = TerminalInstance.getInstance();
        if (news == null || adapter == null)
            return;

        // When every row is selected, one mailDeleteAll call replaces the per-id deletes, and on
        // tablets the right pane switches to the chart because no message is left to show.
        if (selectedIds.size() == adapter.getCount()) {
            news.mailDeleteAll();
            if (DisplayUtils.isTablet())
                navigator.sendCommand(R.id.content_right, R.id.nav_chart, null);
        } else {
            for (Long id : selectedIds) {
                news.mailDelete(id);
            }
        }
        // If the open message was deleted while other rows remain, the first row opens instead.
        // This runs before selectedIds is cleared, because it reads that set.
        if (selectedIds.size() != adapter.getCount()
                && selectedIds.contains(adapter.getSelectedItemId()))
            openMail(0);
        // The selection is cleared and the rows redrawn before leaving selection mode;
        // setSelectionMode clears and redraws again if the base class accepts the change.
        selectedIds.clear();

        refreshList();
        updateEmptyView();
        setSelectionMode(false);
    }

    @Override
    protected boolean isAllSelected() {
        // True when the selected count differs from the row count; selectAll uses this to decide
        // whether to fill or clear the selection.
        return adapter.getCount() != selectedIds.size();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (adapter == null)
            adapter = new MailAdapter(context);
    }

    @Override
    protected void selectAll() {
        // An empty or unattached list has nothing to select.
        if (adapter == null || adapter.getCount() == 0)
            return;

        // With as many selected ids as rows, the selection is cleared; otherwise every row's id is
        // added, so repeating the action toggles between all and none.
        if (!isAllSelected()) {
            selectedIds.clear();
        } else {
            for (int i = 0; i < adapter.getCount(); i++) {
                selectedIds.add(adapter.getItemId(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean setSelectionMode(boolean enabled) {
        // Returns false without touching the selection when the base class refuses the change;
        // otherwise any earlier selection is dropped and rows redraw, so checkboxes and times
        // switch visibility.
        if (!super.setSelectionMode(enabled))
            return false;
        selectedIds.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mails_list, container, false);
    }

    public final void refreshList() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Shows the empty icon instead of the list when there are no rows and keeps selectedPosition
     * in step: -1 on an empty list, and 0 when rows appear and none was chosen.
     */
    public void updateEmptyView() {
        final View v = getView();
        if (v == null)
            return;
        final View listView = v.findViewById(R.id.content_list);
        final View emptyIcon = v.findViewById(R.id.empty_list_icon);
        if (adapter == null || adapter.getCount() == 0) {
            if (emptyIcon != null)
                emptyIcon.setVisibility(View.VISIBLE);
            if (listView != null)
                listView.setVisibility(View.GONE);
            selectedPosition = -1;
        } else {
            if (emptyIcon != null)
                emptyIcon.setVisibility(View.GONE);
            if (listView != null)
                listView.setVisibility(View.VISIBLE);
            if (selectedPosition == -1)
                selectedPosition = 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without an item or an adapter, handling falls to the base class.
        if (item == null || adapter == null)
            return super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_mail_add) {
            // Compose clears the highlighted row so none appears selected while writing, and the
            // send screen opens in the same pane openMail would use.
            adapter.setSelectedItemId(-1);
            adapter.notifyDataSetChanged();
            final int layoutId = DisplayUtils.isTablet()
                    ? R.id.content_right : R.id.content;
            navigator.sendCommand(layoutId, R.id.nav_send_mail, null);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        showNavigation();
        setTitleRes(R.string.menu_mail);
        // The mail count may have changed while stopped, so the cached count is refreshed before
        // the empty view is decided.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
        final TerminalPublisher publisher = TerminalInstance.getInstance();
        // event 11: mail changes
        if (publisher != null)
            publisher.subscribe((short) 11, mailListener);

        // On tablets the right pane is filled at once with the message at selectedPosition, or
        // with MailId -1 when the list is empty or the adapter is missing.
        if (DisplayUtils.isTablet()) {
            MailMessage msg = null;
            if (adapter != null && adapter.getCount() > 0)
                msg = (MailMessage) adapter.getItem(selectedPosition);
            Bundle bundle = new Bundle();
            bundle.putLong("MailId", msg == null ? -1 : msg.id);
            bundle.putInt("ListPosition", selectedPosition);
            navigator.sendCommand(R.id.content_right, R.id.nav_view_mail, bundle);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Clicks are ignored while no terminal instance exists.
        if (TerminalInstance.getInstance() == null)
            return;
        final MailMessage record = (MailMessage) adapter.getItem(i);
        if (record == null)
            return;

        // In selection mode a click toggles the row's checked state instead of opening it.
        if (isSelectionEnabled()) {
            super.toggleSelection(record.id);
            adapter.notifyDataSetChanged();
        } else {
            // Stored so that onStart can show this message again on tablets.
            selectedPosition = i;
            openMail(i);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null)
            adapter.setSelectedItemId(Integer.MIN_VALUE);
        final TerminalPublisher publisher = TerminalInstance.getInstance();
        // Pairs with the subscription in onStart, so a stopped fragment receives no mail events.
        if (publisher != null)
            publisher.unsubscribe((short) 11, mailListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (adapter == null)
            return;
        ListView listView = (ListView) view.findViewById(R.id.content_list);
        if (listView != null) {
            // The fragment handles both the list's item clicks and its context menu.
            listView.setAdapter(adapter);
            registerForContextMenu(listView);
            listView.setOnItemClickListener(this);
        }
        updateEmptyView();
        Analytics.AnalyticsScreen.MAIL.track();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        // The base menu items appear only when at least one message exists; compose is always
        // added but is enabled only when a terminal exists and its mail is enabled.
        if (adapter != null && adapter.getCount() != 0)
            super.addMenuItems(menu, inflater);
        TerminalMail news = TerminalInstance.getInstance();
        final MenuItem mailAdd = menu.add(0, R.id.menu_mail_add, 0, R.string.mail_create);
        mailAdd.setIcon(new IconLoader(getContext()).getIcon(R.drawable.ic_create_mail));
        mailAdd.setEnabled(news != null && news.mailIsMailEnabled());
        mailAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Fixed-size drawable sized from its bitmap, or a 48 dp square when the bitmap is null, in
     * which case draw paints nothing.
     */
    public static class CircleBitmapDrawable extends Drawable {
        /**
         * Scratch rectangles shared by all instances and reused by every draw call instead of
         * allocating new ones.
         */
        private static final Rect tmpSrcRect = new Rect();
        private static final Rect tmpDstRect = new Rect();
        private final Paint paint = new Paint();
        private final Bitmap bitmap;
        private final int width, height;

        public CircleBitmapDrawable(Bitmap bitmap) {
            paint.setAntiAlias(true);
            this.bitmap = bitmap;
            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            } else {
                height = width = (int) DisplayUtils.dpToPx(48.0F);
            }
            // Bounds are set to the intrinsic size up front; draw centers on the intrinsic size,
            // not on the current bounds.
            setBounds(0, 0, width, height);
        }

        @Override
        public void draw(Canvas canvas) {
            final int cx = getIntrinsicWidth() / 2;
            final int cy = getIntrinsicHeight() / 2;
            if (bitmap != null) {
                // bitmap is drawn centered, scaled down to the smaller side / 1.44
                final int w = (int) (Math.min(getIntrinsicWidth(), getIntrinsicHeight()) / 1.44);
                final Rect srcRect = tmpSrcRect;
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                final Rect dstRect = tmpDstRect;
                dstRect.set(cx - w / 2, cy - w / 2, cx + w - w / 2, cy + w - w / 2);
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the area around the centered bitmap is left
            // unpainted.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }

    /**
     * Fetches each row from the terminal by position on demand, but getCount returns the count
     * cached by the last notifyDataSetChanged, so the list size only changes when that method
     * runs.
     */
    public class MailAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Id of the highlighted message: -1 when none, and Integer.MIN_VALUE after onStop.
         */
        private long selectedId = -1;
        private int count = 0;
        /**
         * Server of the connected account, used to give the server icon to mail whose subject is
         * that server's name or company.
         */
        private ServerRecord server;
        private int defaultColor;
        private int selectedColor;
        private int hintColor;
        public MailAdapter(Context context) {
            // With a null context the inflater stays null and the colors stay 0.
            if (context == null)
                return;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Resources res = context.getResources();
            defaultColor = res.getColor(R.color.news_list_item_default);
            selectedColor = res.getColor(R.color.news_list_item_selected);
            hintColor = res.getColor(R.color.hint_text);
            // Loads the initial count and server from the terminal.
            notifyDataSetChanged();
        }

        private void setTimeText(TextView textView, long mTime) {
            if (textView == null)
                return;

            // Zero means there is no time, and the text is cleared.
            if (mTime == 0) {
                textView.setText(null);
            } else {
                final long dayMs = 1000 * 60 * 60 * 24;
                // Anything under 24 hours old counts as today, not the calendar day: at 10:00, a
                // message from 11:00 yesterday shows HH:mm, while one from 09:00 yesterday shows
                // dd MMM yyyy. A future time gives a negative difference and also shows as HH:mm.
                final boolean isToday = (System.currentTimeMillis() - mTime) < dayMs;
                SimpleDateFormat sdf = isToday ? timeFormat : dateFormat;
                textView.setText(sdf.format(new Date(mTime)));
                // The time is hidden while selection mode is on, when getView shows the checkbox.
                if (isSelectionEnabled())
                    textView.setVisibility(View.GONE);
                else
                    textView.setVisibility(View.VISIBLE);
            }
        }

        public long getSelectedItemId() {
            return selectedId;
        }

        public void setSelectedItemId(long id) {
            this.selectedId = id;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            final TerminalMail news = TerminalInstance.getInstance();
            final MailMessage info = news != null ? news.mailViewGet(position) : null;
            // A missing entry yields an empty MailMessage instead of null.
            return info != null ? info : new MailMessage();
        }

        @Override
        public long getItemId(int position) {
            MailMessage record = (MailMessage) getItem(position);
            return record == null ? 0 : record.id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MailMessage mailInfo = (MailMessage) getItem(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.record_mail_message, parent, false);
            }

            final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            final TextView title = (TextView) convertView.findViewById(R.id.name);
            final TextView shortContent = (TextView) convertView.findViewById(R.id.last_message);
            final TextView datetime = (TextView) convertView.findViewById(R.id.time);

            if (mailInfo == null)
                return convertView;

            if (title != null) {
                title.setText(mailInfo.subject);
                // Unread messages show their subject and sender in bold.
                title.setTypeface(null, mailInfo.read ? Typeface.NORMAL : Typeface.BOLD);
            }
            if (shortContent != null) {
                String from = mailInfo.from;
                if (from != null) {
                    shortContent.setText(from.trim());
                    shortContent.setTypeface(null, mailInfo.read ? Typeface.NORMAL : Typeface.BOLD);
                } else {
                    shortContent.setText(null);
                }
            }
            if (icon != null) {
                // Mail whose subject equals the connected server's name or company gets that
                // server's icon, falling back to a bundled default when none is returned.
                if (server != null &&
                        (TextUtils.equals(server.name, mailInfo.subject)
                                || TextUtils.equals(server.company, mailInfo.subject))) {
                    Bitmap b = ApiManager.getServerIcon(server, true);
                    if (b == null)
                        b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_server_default);
                    icon.setImageDrawable(new CircleBitmapDrawable(b));
                } else {
                    // System messages get the app logo; all others get a letter avatar from the
                    // subject's first character, or from the subject unchanged when it is null or
                    // empty.
                    if (mailInfo.isSystem()) {
                        final Bitmap b = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_logo_small_version);
                        icon.setImageDrawable(new CircleBitmapDrawable(b));
                    } else {
                        String first = mailInfo.subject;
                        if (first != null && first.length() >= 1) {
                            first = first.substring(0, 1);
                        }
                        icon.setImageDrawable(new LetterAvatarDrawable(convertView.getContext(), first, mailInfo.subject));
                    }
                }
            }
            setTimeText(datetime, mailInfo.toId);

            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.delete_checkbox);
            if (checkBox != null) {
                if (!isSelectionEnabled()) {
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    // The checked state is set from selectedIds on every bind, so a recycled row
                    // does not keep an earlier row's check.
                    checkBox.setChecked(selectedIds.contains(mailInfo.id));
                }
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Server and count are refreshed before the base notification so the list reads the
            // new count; with no terminal, the list shows as empty.
            final TerminalInstance terminal = TerminalInstance.getInstance();
            if (terminal != null) {
                server = terminal.seversGetForAccount(terminal.getConnectedAccount());
                count = terminal.mailTotal();
            } else {
                server = null;
                count = 0;
            }
            super.notifyDataSetChanged();
        }
    }
}
