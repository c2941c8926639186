/*
 * Tests small helpers in isolation: the JSON value writer, ConnectionTracker's binding rules,
 * SavedState's parcel round trip and InsetsOnAttachListener. The JSON tests go through json(),
 * which registers one class serializer for Boxed and one hierarchy serializer for String. The
 * expected strings therefore show which path each value took: registered serializer, built-in
 * array, collection and enum handling, or the reflective fallback.
 */
package com.draritro.rotationmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;

import com.draritro.rotationmanager.activities.BubbleAdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.connection.ConnectionTracker;
import app.json.FallbackSerializer;
import app.json.JsonValueWriter;
import app.state.InsetsOnAttachListener;
import app.state.SavedState;
import encoding.ClassSerializer;
import encoding.EncodingException;
import encoding.FieldName;
import encoding.HierarchySerializer;

public class HelpersTest extends AppHost {

    static class Base {
        int inherited = 7;
    }

    /**
     * Each field checks one reflective rule of the fallback. Static and transient fields are
     * skipped, and a null field appears only when nulls are written. Inherited fields come after
     * the subclass's own, as the expected output shows.
     */
    static class Plain extends Base {
        static int ignoredStatic = 1;
        transient int ignoredTransient = 2;
        String name = "p";
        Object nothing = null;
    }

    static class Boxed {
    }

    private static String json(Object value, boolean serializeNulls) throws IOException {
        HashMap<Class<?>, ClassSerializer> classes = new HashMap<>();
        // Boxed has no fields, so {"size":3} in the output can only come from this class
        // serializer.
        classes.put(Boxed.class, (object, writer) -> writer.add(new FieldName("size"), 3L));
        HashMap<Class<?>, HierarchySerializer> hierarchies = new HashMap<>();
        // Plain values come in through registered serializers, as strings do here.
        hierarchies.put(String.class, (object, writer) -> writer.value((String) object));
        StringWriter out = new StringWriter();
        JsonValueWriter writer = new JsonValueWriter(new BufferedWriter(out), classes, hierarchies, new FallbackSerializer(), serializeNulls);
        writer.writeValue(value);
        // The writer sits on a BufferedWriter, so without this flush the StringWriter could be
        // empty or cut short.
        writer.writer.flush();
        return out.toString();
    }

    @Test
    public void jsonWriterEncodesEachKindOfValue() throws IOException {
        Object[] values = {new byte[]{1, 2, 3}, new int[]{1, 2}, new long[]{3}, new double[]{1.5}, new boolean[]{true},
                new Number[]{4, null}, Collections.singletonList("s"), Thread.State.NEW, new Boxed(), new Plain()};
        // A byte[] of 1,2,3 becomes the Base64 string "AQID". Other primitive arrays and lists
        // become JSON arrays, the enum becomes its name, and the null inside the Number[] is
        // written as null.
        assertEquals("[\"AQID\",[1,2],[3],[1.5],[true],[4,null],[\"s\"],\"NEW\",{\"size\":3},"
                + "{\"name\":\"p\",\"nothing\":null,\"inherited\":7}]", json(values, true));
    }

    @Test
    public void jsonWriterWritesNullsOnlyWhenAskedAndOnlyStringKeys() throws IOException {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a", null);
        map.put("b", 1);
        assertEquals("{\"a\":null,\"b\":1}", json(map, true));
        // With serializeNulls false the null entry is dropped together with its key rather than
        // written as null.
        assertEquals("{\"b\":1}", json(map, false));
        try {
            json(Collections.singletonMap(1, "x"), true);
            fail();
        } catch (EncodingException e) {
            // The message names the rejected key and its runtime class.
            assertEquals("Only String keys are currently supported in maps, got 1 of type class java.lang.Integer instead.", e.getMessage());
        }
    }

    @Test
    public void connectionTrackerRefusesStoppedPackagesOnly() {
        install("com.example.stopped", "Stopped");
        // FLAG_STOPPED set on the installed info is the only difference between the two installed
        // packages.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.stopped").applicationInfo.flags |= ApplicationInfo.FLAG_STOPPED;
        install("com.example.running", "Running");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        ConnectionTracker tracker = new ConnectionTracker();
        // The stopped package is refused before any bind happens. The running package and a
        // package not installed at all are both bound, which gives the count of 2. The last call
        // passes Runnable::run instead of null.
        assertFalse(tracker.bindTracked(app, "t", new Intent().setClassName("com.example.stopped", "S"), connection, null));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(tracker.bindTracked(app, "t", new Intent().setClassName("com.example.running", "S"), connection, null));
        assertTrue(tracker.bindTracked(app, "t", new Intent().setClassName("com.example.unknown", "S"), connection, Runnable::run));
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());

        // Unbinding now throws IllegalArgumentException, so the test passes only if unbind keeps
        // it from escaping.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        tracker.unbind(app, connection);
    }

    @Test
    public void savedStateSurvivesAParcel() {
        Bundle superState = new Bundle();
        superState.putString("key", "value");
        SavedState state = new SavedState(superState);
        state.flag = true;
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must be rewound before reading.
        parcel.setDataPosition(0);
        // The ClassLoaderCreator form supplies a class loader for reading the nested super-state
        // Bundle.
        SavedState copy = ((Parcelable.ClassLoaderCreator<SavedState>) SavedState.CREATOR).createFromParcel(parcel, getClass().getClassLoader());
        assertTrue(copy.flag);
        assertEquals("value", ((Bundle) copy.getSuperState()).getString("key"));
    }

    @Test
    public void insetsAreRequestedOnTheFirstAttachOnly() {
        // A real activity supplies the content FrameLayout, so the view is actually attached to a
        // window.
        FrameLayout content = Robolectric.buildActivity(BubbleAdActivity.class).setup().get().findViewById(android.R.id.content);
        // A one-element array, because the anonymous subclass can only capture effectively final
        // locals.
        int[] requests = {0};
        View view = new View(content.getContext()) {
            @Override
            public void requestApplyInsets() {
                requests[0]++;
            }
        };
        view.addOnAttachStateChangeListener(new InsetsOnAttachListener());
        content.addView(view);
        assertEquals(1, requests[0]);
        content.removeView(view);
        // Detaching and attaching again leaves the count at 1, so only the first attach requests
        // insets.
        content.addView(view);
        assertEquals(1, requests[0]);
    }
}
