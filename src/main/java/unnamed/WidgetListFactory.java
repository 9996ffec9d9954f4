/*
 * Base for widget list factories that fill a RemoteViews collection, one page at a time, from the
 * weather of the place a widget shows. onDataSetChanged resolves that place through
 * WidgetNavigator and WidgetState, loads its weather, reads the unit and clock settings and the
 * place's UTC offset, then settles the page. getCount and getViewAt read that page and pass
 * absolute item indexes to the subclass's bindItem. Subclasses supply getItemTotal and bindItem
 * and read weather, offsetMillis, fahrenheit and is12h, which hold values only after
 * onDataSetChanged has run.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.pro.R;

import java.util.Set;

/**
 * A widget list shown a page at a time. A tap on an item puts the widget id in nextIds (the
 * provider does), and the next data change turns the page; the last page wraps to the first.
 */
public abstract class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {

    protected final Context context;
    protected final int appWidgetId;
    private final int pageSize;
    /**
     * Shared with the provider; removing this widget's id here consumes one page-turn request.
     */
    private final Set<String> nextIds;
    protected WeatherEntity weather;
    protected int offsetMillis;
    protected boolean fahrenheit;
    protected boolean is12h;
    private int page;
    /**
     * Id of the place shown at the last data change, or "" when there was none; it starts null, so
     * the first change always resets the page.
     */
    private String addressId;

    protected WidgetListFactory(Context context, Intent intent, int pageSize, Set<String> nextIds) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.pageSize = pageSize;
        this.nextIds = nextIds;
    }

    protected abstract int getItemTotal();

    protected abstract void bindItem(RemoteViews views, int index);

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        WidgetNavigator navigator = new WidgetNavigator();
        Address address = navigator.getAddress(context, WidgetState.getSelectedAddress(context, appWidgetId), appWidgetId);
        weather = address == null ? null : navigator.getWeather(context, address);
        String shown = address == null ? "" : AddressRepository.getAddressId(address);
        // A different place starts again on page 0, so a page number left over from the old place
        // never carries over.
        if (!shown.equals(addressId)) page = 0;
        addressId = shown;
        fahrenheit = WeatherUtils.isFahrenheit();
        is12h = WeatherUtils.is12HourFormat(context);
        offsetMillis = 0;
        try {
            // Hours to milliseconds, e.g. "5.5" gives 19,800,000; with null weather the call
            // throws, is caught, and the offset stays 0.
            offsetMillis = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
        } catch (Exception ex) {
            // no weather or no offset: device time
        }

        // Ceiling division, e.g. 20 items at pageSize 8 give 3 pages; 0 items still give 1 page,
        // so the modulo below never divides by zero.
        int pages = Math.max(1, (getItemTotal() + pageSize - 1) / pageSize);
        if (nextIds.remove(String.valueOf(appWidgetId))) page++;
        // Wraps the turn and also pulls the page back into range when the item total shrank, e.g.
        // page 2 with 3 pages and a request gives 3 % 3 = 0.
        page %= pages;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Items left on this page, e.g. 20 items, pageSize 8, page 2 gives min(8, 4) = 4; max
        // keeps it from going negative.
        return Math.max(0, Math.min(pageSize, getItemTotal() - page * pageSize));
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_item);
        bindItem(views, page * pageSize + position);
        // an empty fill-in: the template already names the widget and the action
        views.setOnClickFillInIntent(R.id.ll_widget_item, new Intent());
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions within the page, so they repeat across pages, which fits hasStableIds
        // returning false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
