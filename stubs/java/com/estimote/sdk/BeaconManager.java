// Stand-in for the Estimote Android SDK (com.estimote:sdk), which no registry serves here: watches
// beacon regions, reporting entry and exit (monitoring) and the beacons in range (ranging).
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * There is no radio here: the beacons around the device are whatever was last handed to
 * {@link #simularBeacons(List)} by the host or a test. Each hand-over counts as one scan, and, for
 * every connected manager, is reported on the main thread as the SDK does: first monitoring (enter
 * when a region's first beacon appears, exit when its last one is gone), then ranging (the beacons
 * of each ranged region, even none). Starting to monitor a region also runs a scan for that
 * manager against the beacons already around.
 */
public class BeaconManager {

    private static final Object LOCK = new Object();
    private static final List<BeaconManager> CONECTADOS = new ArrayList<BeaconManager>();
    private static List<Beacon> beaconsAoRedor = Collections.emptyList();

    private boolean conectado;
    private MonitoringListener monitoringListener;
    private RangingListener rangingListener;
    /** Monitored regions, each with whether the device is inside it. */
    private final Map<Region, Boolean> monitoradas = new LinkedHashMap<Region, Boolean>();
    private final List<Region> varridas = new ArrayList<Region>();

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    /**
     * The context is not needed by the stand-in, which binds to no service.
     */
    public BeaconManager(Context context) {
    }

    /**
     * Hands in the beacons now around the device, replacing the previous ones, and runs a scan for
     * every connected manager. May be called from any thread.
     */
    public static void simularBeacons(List<Beacon> beacons) {
        synchronized (LOCK) {
            beaconsAoRedor = beacons != null ? new ArrayList<Beacon>(beacons) : Collections.<Beacon>emptyList();
        }
        noPrincipal(new Runnable() {
            @Override
            public void run() {
                List<BeaconManager> gerenciadores;
                synchronized (LOCK) {
                    gerenciadores = new ArrayList<BeaconManager>(CONECTADOS);
                }
                for (BeaconManager gerenciador : gerenciadores) {
                    gerenciador.varrer();
                }
            }
        });
    }

    /**
     * Connects to the (stand-in) beacon service; the callback runs on the main thread.
     */
    public void connect(final ServiceReadyCallback callback) {
        noPrincipal(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    conectado = true;
                    if (!CONECTADOS.contains(BeaconManager.this)) {
                        CONECTADOS.add(BeaconManager.this);
                    }
                }
                if (callback != null) {
                    callback.onServiceReady();
                }
            }
        });
    }

    /**
     * Stops every region and reports nothing more until connect is called again.
     */
    public void disconnect() {
        synchronized (LOCK) {
            conectado = false;
            CONECTADOS.remove(this);
            monitoradas.clear();
            varridas.clear();
        }
    }

    public void setMonitoringListener(MonitoringListener listener) {
        synchronized (LOCK) {
            this.monitoringListener = listener;
        }
    }

    public void setRangingListener(RangingListener listener) {
        synchronized (LOCK) {
            this.rangingListener = listener;
        }
    }

    /**
     * Starts watching the region, at first as outside it. A region with the same identifier is
     * replaced.
     */
    public void startMonitoring(Region region) {
        synchronized (LOCK) {
            monitoradas.remove(region);
            monitoradas.put(region, Boolean.FALSE);
        }
        noPrincipal(new Runnable() {
            @Override
            public void run() {
                varrer();
            }
        });
    }

    public void startRanging(Region region) {
        synchronized (LOCK) {
            varridas.remove(region);
            varridas.add(region);
        }
    }

    public void stopRanging(Region region) {
        synchronized (LOCK) {
            varridas.remove(region);
        }
    }

    /**
     * One scan for this manager, on the main thread. Listeners are called outside the lock, so
     * they may start or stop regions; a region ranged from an entry callback is already ranged in
     * the same scan.
     */
    private void varrer() {
        List<Beacon> aoRedor;
        Map<Region, Boolean> estado;
        MonitoringListener monitoramento;
        synchronized (LOCK) {
            if (!conectado) {
                return;
            }
            aoRedor = beaconsAoRedor;
            estado = new LinkedHashMap<Region, Boolean>(monitoradas);
            monitoramento = monitoringListener;
        }

        for (Map.Entry<Region, Boolean> entrada : estado.entrySet()) {
            Region region = entrada.getKey();
            List<Beacon> encontrados = filtrar(region, aoRedor);
            boolean dentro = !encontrados.isEmpty();
            if (dentro == entrada.getValue()) {
                continue;
            }
            synchronized (LOCK) {
                if (!monitoradas.containsKey(region)) {
                    continue;
                }
                monitoradas.put(region, dentro);
            }
            if (monitoramento != null) {
                if (dentro) {
                    monitoramento.onEnteredRegion(region, encontrados);
                } else {
                    monitoramento.onExitedRegion(region);
                }
            }
        }

        List<Region> regioes;
        RangingListener varredura;
        synchronized (LOCK) {
            if (!conectado) {
                return;
            }
            regioes = new ArrayList<Region>(varridas);
            varredura = rangingListener;
        }
        if (varredura != null) {
            for (Region region : regioes) {
                varredura.onBeaconsDiscovered(region, filtrar(region, aoRedor));
            }
        }
    }

    private static List<Beacon> filtrar(Region region, List<Beacon> beacons) {
        List<Beacon> encontrados = new ArrayList<Beacon>();
        for (Beacon beacon : beacons) {
            if (region.contem(beacon)) {
                encontrados.add(beacon);
            }
        }
        return encontrados;
    }

    private static void noPrincipal(Runnable tarefa) {
        new Handler(Looper.getMainLooper()).post(tarefa);
    }
}
