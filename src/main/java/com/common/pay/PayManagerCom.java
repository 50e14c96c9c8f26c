/*
 * A lazily built singleton parses pay_products.json from the assets once, in its constructor, and
 * answers every lookup from that JsonObject; nothing reloads it. Any failure while opening or
 * parsing leaves an empty object, so lookups then return their defaults.
 */
package com.common.pay;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import app.core.helper.AppHelper;

/**
 * The app's products, from the asset pay_products.json: the platform key, the default pay
 * channel, and each product's name, price, type and pay channel by its id.
 */
public class PayManagerCom {
    private static volatile PayManagerCom instance;

    private final JsonObject config;

    private PayManagerCom() {
        JsonObject read;
        // Try-with-resources closes the reader on both paths; AppHelper must already hold the
        // application.
        try (Reader reader = new InputStreamReader(AppHelper.getApplication().getAssets().open("pay_products.json"), StandardCharsets.UTF_8)) {
            read = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            read = new JsonObject();
        }
        config = read;
    }

    public static PayManagerCom getInstance() {
        if (instance == null) {
            synchronized (PayManagerCom.class) {
                if (instance == null) instance = new PayManagerCom();
            }
        }
        return instance;
    }

    public static String getPlatKeyStatic() {
        return getInstance().text(getInstance().config, "platKey", "");
    }

    private String text(JsonObject object, String key, String def) {
        JsonElement e = object == null ? null : object.get(key);
        // A missing key or a JSON null gives def.
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private JsonObject product(String productId) {
        JsonObject products = config.getAsJsonObject("products");
        // A null productId, or an absent "products" object or id, gives null, which each caller
        // turns into its default.
        return products == null || productId == null ? null : products.getAsJsonObject(productId);
    }

    /** The product's pay channel, or the app's default one. */
    public String getPayChannel(String productId) {
        // The app default is worked out first: a product without payChannel and a top-level
        // payChannel of "card" gives "card", and neither gives "".
        return text(product(productId), "payChannel", text(config, "payChannel", ""));
    }

    public Object getProductPrice(String productId) {
        JsonObject p = product(productId);
        // Returns a boxed Integer 0 when the price is missing but a Double when present, e.g.
        // 0.99, so callers must handle both types.
        return p == null || !p.has("price") ? 0 : p.get("price").getAsDouble();
    }

    public String getProductName(String productId) {
        return text(product(productId), "name", "");
    }

    public int getProductType(String productId) {
        JsonObject p = product(productId);
        return p == null || !p.has("type") ? 0 : p.get("type").getAsInt();
    }
}
