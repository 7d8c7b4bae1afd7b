package com.galrovel.emeiwei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrovel.emeiwei.base.EMeiWeiApplication;
import com.galrovel.emeiwei.base.utils.DateUtils;
import com.galrovel.emeiwei.base.utils.SharePreferenceUtil;
import com.galrovel.emeiwei.login.pojo.MemberLogin;
import com.galrovel.emeiwei.login.pojo.TokenEntity;
import com.galrovel.emeiwei.main.pojo.CitysPojo;
import com.galrovel.emeiwei.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** The one helper of the tests: the replacement server on loopback, the main looper, a login. */
public final class TestSupport {

    public static final BackendServer SERVER;

    static {
        try {
            SERVER = new BackendServer(0);
            SERVER.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("emeiwei.host", "http://127.0.0.1:" + SERVER.getPort());
    }

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds: HTTP answers arrive from worker threads. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets HTTP answers that are on their way arrive, for a check that nothing changed. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Starts an activity whose Resources load drawable classes through Robolectric's class loader:
     * the ProgressBar of a ProgressDialog fails to inflate otherwise, android-all being on the class path too.
     */
    public static <T extends Activity> T open(Class<T> c) {
        T a = Robolectric.buildActivity(c).setup().get();
        ReflectionHelpers.setField(a.getResources(), "mClassLoader", a.getClassLoader());
        ReflectionHelpers.setField(a.getResources(), "mDrawableInflater", null);
        return a;
    }

    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    /**
     * Holds each new connection until the returned latch is counted down; it then goes through (up)
     * or fails as with the network down. direct() ends this.
     */
    public static CountDownLatch hold(final boolean up) {
        final CountDownLatch release = new CountDownLatch(1);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                if (!up) {
                    throw new UncheckedIOException(new ConnectException("network is down"));
                }
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        return release;
    }

    public static void direct() {
        ProxySelector.setDefault(DIRECT);
    }

    public static SharePreferenceUtil util() {
        return ((EMeiWeiApplication) RuntimeEnvironment.getApplication()).util;
    }

    /** A member on the server, signed in on the device as LoginActivity leaves it. */
    public static MemberLogin login(String name, String phone) {
        if (SERVER.member(name) == null) {
            SERVER.addMember(name, "pwd123", phone);
        }
        SharePreferenceUtil util = util();
        util.setTokenEntity(RuntimeEnvironment.getApplication(),
                JSON.parseObject(SERVER.issueToken(name).toJSONString(), TokenEntity.class));
        util.setString("refresh_time", DateUtils.getCurrentTime());
        MemberLogin member = JSON.parseObject(SERVER.member(name).toJSONString(), MemberLogin.class);
        util.setMemberLogin(RuntimeEnvironment.getApplication(), member);
        util.setBoolen("login_state", true);
        return member;
    }

    /** The city selection MainActivity stores, for screens started on their own. */
    public static void chooseKitchen(int cityKitchenId) {
        CitysPojo city = new CitysPojo();
        city.setCurrentCityKitchenId(cityKitchenId);
        util().setCityShare(RuntimeEnvironment.getApplication(), city);
    }

    public static JSONObject lastOrder(String name) {
        java.util.List<JSONObject> orders = SERVER.orders(name);
        return orders.get(orders.size() - 1);
    }
}
