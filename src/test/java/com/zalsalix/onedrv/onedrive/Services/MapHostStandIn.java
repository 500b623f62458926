// Stand-in for the Google Play services map host, the program on the device that the Maps library
// hands its work to and that is absent under Robolectric. A Robolectric shadow of the library's
// look-up of that host (play-services-maps 19.0.0) hands the library an inert host instead: a map
// fragment's view is empty, its map is reported ready on the main looper, and the map and all it
// returns (markers, shapes, camera updates, bitmap descriptors, UI settings, projection) take each
// call and do nothing. No drawing, and no camera moves: a map reports the camera at its start. Like
// the other stand-ins it keeps what the app asked of it: what it last moved a map's camera to.
package com.zalsalix.onedrv.onedrive.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzcc;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(zzcc.class)
public class MapHostStandIn {

    /** What a camera update the app last moved a map by was made from (a LatLng, bounds...). */
    static volatile Object camera;

    /** The host's creator of map fragments, map views, camera updates and bitmap descriptors. */
    @Implementation
    protected static zzf zza(Context context, MapsInitializer.Renderer renderer) {
        return inert(zzf.class);
    }

    private static <T> T inert(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, MapHostStandIn::answer));
    }

    private static Object answer(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "inert " + method.getDeclaringClass().getName();
            case "onCreateView": {
                LayoutInflater inflater = (LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                return ObjectWrapper.wrap(new FrameLayout(inflater.getContext()));
            }
            case "getMapAsync": {
                zzat callback = (zzat) args[0];
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        callback.zzb(inert(IGoogleMapDelegate.class));
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                });
                return null;
            }
            case "moveCamera":
            case "animateCamera":
                camera = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                return null;
            default:
                break;
        }
        Class<?> type = method.getReturnType();
        if (method.getDeclaringClass() == ICameraUpdateFactoryDelegate.class) {
            return ObjectWrapper.wrap(args == null ? null : args[0]);
        }
        if (type == IObjectWrapper.class) return ObjectWrapper.wrap(null);
        if (type == CameraPosition.class) return new CameraPosition(new LatLng(0, 0), 0, 0, 0);
        if (type.isInterface()) return inert(type);
        if (type.isPrimitive() && type != void.class) return Array.get(Array.newInstance(type, 1), 0);
        return null;
    }
}
