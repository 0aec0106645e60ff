/*
 * Replaces Robolectric's AppWidgetManager shadow for the widget tests. Provider-wide updates are
 * fanned out through getAppWidgetIds, and data-change notifications are queued per widget id for
 * feedStack to drain. settle alternates idling the main looper with running started services until
 * both are quiet. feedStack binds a factory once per id, asks it for RemoteViews on one background
 * thread, and applies them into a Cards adapter on the stack. place must come before feedStack or
 * getViewFor for an id, since it creates the widget and the window it lives in.
 */
package com.valnevio.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.StackView;

import com.valnevio.lifegamesandapps.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher's part for the app's widgets under Robolectric, which leaves it out: widgets are
 * placed on a workspace in a window, an update for a provider reaches each of its widgets, the
 * services that widget taps and alarms start are run, and each stack widget's RemoteViewsService
 * is bound and feeds its stack, off the main thread, as a launcher's adapter does, again on each
 * data-set change.
 */
@Implements(AppWidgetManager.class)
public class LauncherHost extends ShadowAppWidgetManager {

    /**
     * Widget ids with pending data-set changes, one entry per notification, so two notifications
     * for one id cause two reloads.
     */
    private final List<Integer> dataChanged = new ArrayList<>();
    /**
     * One bound factory per widget id, reused on later feeds without another onCreate.
     */
    private final Map<Integer, RemoteViewsService.RemoteViewsFactory> factories = new HashMap<>();
    /**
     * One controller per service class, so repeated starts reuse a single service instance and
     * only run onStartCommand again.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * One worker thread runs all factory calls, off the main looper and in submission order.
     */
    private final ExecutorService binderThread = Executors.newSingleThreadExecutor();
    private final Application app = RuntimeEnvironment.getApplication();
    private LinearLayout workspace;

    public static LauncherHost get() {
        // Robolectric keeps one shadow per manager instance, so every call returns the same host
        // and its state within a test.
        return Shadow.extract(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Sends a provider-wide update to each widget id of that provider, so one update reaches
        // every placed widget.
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
        // Only records the id; the stack reloads when feedStack next drains the queue.
        dataChanged.add(appWidgetId);
    }

    /** Adds a widget of the provider to the workspace, a cell of the given height, as a launcher does. */
    public int place(Class<? extends AppWidgetProvider> provider, int layout, int height) {
        // The workspace and its hosting activity are made on the first placement and reused, so
        // widgets stack vertically in one window.
        if (workspace == null) {
            workspace = new LinearLayout(Robolectric.buildActivity(Activity.class).setup().get());
            workspace.setOrientation(LinearLayout.VERTICAL);
            ((Activity) workspace.getContext()).setContentView(workspace);
        }
        int id = createWidget(provider, layout);
        // Full width at the given fixed height gives the widget a real size in the window.
        workspace.addView(getViewFor(id), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        // Settles so that services or broadcasts started by the placement run before the id is
        // returned.
        settle();
        return id;
    }

    /** Runs the main looper and every service started meanwhile, until none is left. */
    public void settle() {
        Intent started;
        // Repeats because a service may start another service or post more looper work; it stops
        // only when an idle pass leaves no started service.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
            if (started != null) {
                run(started);
            }
        } while (started != null);
    }

    private void run(Intent intent) {
        try {
            // The service class is loaded from the intent's component name; a missing class
            // becomes an IllegalStateException.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            // Every start passes flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binds the stack widget's service on first use and reloads its stack while data changes. */
    public StackView feedStack(int widgetId) throws Exception {
        // On the first feed for this id: set up the service, create its factory, and queue one
        // change so the loop below loads it.
        if (!factories.containsKey(widgetId)) {
            Intent intent = new Intent(app, StackWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            RemoteViewsService service = Robolectric.setupService(StackWidgetService.class);
            RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
            factory.onCreate();
            factories.put(widgetId, factory);
            dataChanged.add(widgetId);
        }
        RemoteViewsService.RemoteViewsFactory factory = factories.get(widgetId);
        StackView stack = getViewFor(widgetId).findViewById(R.id.stack_view);
        // Settles before loading, so pending service work such as a fetch has stored its result.
        settle();
        // Each pass consumes one queued change. The settle at the end can queue another, for
        // example a notify from a fetch finishing, and then the loop runs again.
        while (dataChanged.remove((Integer) widgetId)) {
            // get() blocks until the worker has built the views; an exception in the factory comes
            // back as an ExecutionException.
            List<RemoteViews> items = binderThread.submit(() -> {
                factory.onDataSetChanged();
                List<RemoteViews> views = new ArrayList<>();
                for (int i = 0; i < factory.getCount(); i++) {
                    views.add(factory.getViewAt(i));
                }
                return views;
            }).get();
            List<View> cards = new ArrayList<>();
            for (RemoteViews item : items) {
                // Marked as a collection item, as a launcher's adapter does, so fill-in intents apply.
                ReflectionHelpers.callInstanceMethod(item, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
                // Each item is inflated with the stack as its parent.
                cards.add(item.apply(app, stack));
            }
            View widget = getViewFor(widgetId);
            // Looked up again after the reload, so the adapter goes onto the stack view the widget
            // holds now.
            stack = widget.findViewById(R.id.stack_view);
            // An existing adapter keeps its identity and is only notified, so the stack refreshes
            // in place; a new adapter is set only on the first load.
            if (stack.getAdapter() instanceof Cards) {
                ((Cards) stack.getAdapter()).cards = cards;
                ((Cards) stack.getAdapter()).notifyDataSetChanged();
            } else {
                stack.setAdapter(new Cards(cards));
            }
            settle();
        }
        return stack;
    }

    /**
     * A minimal adapter over views that are already built, using positions as item ids.
     */
    private static class Cards extends BaseAdapter {
        /**
         * Replaced as a whole by feedStack on each reload, never edited in place.
         */
        private List<View> cards;

        Cards(List<View> cards) {
            this.cards = cards;
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The stack asks for a view even when the data emptied, as RemoteViewsAdapter allows.
            return position < cards.size() ? cards.get(position) : new View(parent.getContext());
        }
    }
}
