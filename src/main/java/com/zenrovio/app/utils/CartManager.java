package com.zenrovio.app.utils;

import com.zenrovio.app.models.client.ServicesResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide cart of services keyed by service id, with a quantity for each. Listeners hear of
 * every change.
 */
public class CartManager {

    public interface CartChangeListener {
        void onCartChanged();
    }

    private static CartManager instance;

    private final Map<String, ServicesResponse.ServiceItem> services = new LinkedHashMap<>();
    private final Map<String, Integer> quantities = new LinkedHashMap<>();
    private final List<CartChangeListener> listeners = new ArrayList<>();

    private CartManager() {}

    public static synchronized CartManager getInstance() {
        if (instance == null) instance = new CartManager();
        return instance;
    }

    public void addListener(CartChangeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(CartChangeListener listener) {
        listeners.remove(listener);
    }

    /** Sets the quantity of a service; 0 or less removes it. */
    public void setQuantity(ServicesResponse.ServiceItem service, int quantity) {
        if (quantity <= 0) {
            services.remove(service.id);
            quantities.remove(service.id);
        } else {
            services.put(service.id, service);
            quantities.put(service.id, quantity);
        }
        for (CartChangeListener listener : new ArrayList<>(listeners)) listener.onCartChanged();
    }

    public int getTotalItems() {
        int total = 0;
        for (int q : quantities.values()) total += q;
        return total;
    }

    public int getTotalPrice() {
        int total = 0;
        for (Map.Entry<String, Integer> e : quantities.entrySet()) total += services.get(e.getKey()).price * e.getValue();
        return total;
    }

    public Map<String, ServicesResponse.ServiceItem> getCartServices() {
        return new LinkedHashMap<>(services);
    }

    /** A copy: callers may write into it. */
    public Map<String, Integer> getCartQuantities() {
        return new HashMap<>(quantities);
    }
}
