// Stand-in, kept in memory, for the two servers the app talks to: Amazon DynamoDB (the JSON 1.0
// protocol sent by the AWS Android SDK's DynamoDB client and DynamoDBMapper: GetItem, UpdateItem,
// PutItem and Scan on the tables cars, users and properties) and the picture upload host
// (PUT and GET http://www.upload-host.example/uploads/<id>, reached through the JVM's HTTP proxy
// setting pointing at this server). Test code only.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** Port on localhost; the app's endpoint setting is "http://localhost:18089". */
    public static final int PORT = 18089;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String DATA_RESOURCE = "/standin/initial-data.json";
    private static final String TARGET_PREFIX = "DynamoDB_20120810.";
    private static final String UPLOADS = "/uploads/";
    private static final Pattern FILTER =
            Pattern.compile("\\s*([A-Za-z0-9_]+)\\s*=\\s*(:[A-Za-z0-9_]+)\\s*");

    private static StandInServer instance;

    /** Table name to its hash key attribute name. */
    private final Map<String, String> hashKeys = new HashMap<String, String>();
    /** Table name to its items, keyed by the hash key's scalar value, in insertion order. */
    private final Map<String, Map<String, JsonObject>> tables =
            new HashMap<String, Map<String, JsonObject>>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    private StandInServer() {
        reset();
    }

    /** Starts the server once per JVM and returns the running instance. */
    public static synchronized StandInServer startOnce() {
        if (instance == null) {
            StandInServer server = new StandInServer();
            server.listen();
            instance = server;
        }
        return instance;
    }

    /** Reloads the initial data and forgets all uploads. */
    public synchronized void reset() {
        hashKeys.clear();
        tables.clear();
        uploads.clear();
        JsonObject data = loadInitialData().getAsJsonObject("tables");
        for (Map.Entry<String, JsonElement> table : data.entrySet()) {
            JsonObject def = table.getValue().getAsJsonObject();
            String hashKey = def.get("hashKey").getAsString();
            Map<String, JsonObject> items = new LinkedHashMap<String, JsonObject>();
            for (JsonElement item : def.getAsJsonArray("items")) {
                JsonObject o = item.getAsJsonObject();
                items.put(scalar(o.get(hashKey)), o);
            }
            hashKeys.put(table.getKey(), hashKey);
            tables.put(table.getKey(), items);
        }
    }

    /** A copy of the stored item, or null when the table has no item with this hash key. */
    public synchronized JsonObject item(String table, String key) {
        JsonObject item = table(table).get(key);
        return item == null ? null : copy(item);
    }

    public synchronized int count(String table) {
        return table(table).size();
    }

    /** A copy of the uploaded bytes, or null when nothing was uploaded under this id. */
    public synchronized byte[] upload(String id) {
        byte[] bytes = uploads.get(id);
        return bytes == null ? null : bytes.clone();
    }

    // ---------------------------------------------------------------------------------------------

    private Map<String, JsonObject> table(String name) {
        Map<String, JsonObject> t = tables.get(name);
        if (t == null) {
            throw new IllegalArgumentException("No table " + name);
        }
        return t;
    }

    private static JsonObject loadInitialData() {
        InputStream in = StandInServer.class.getResourceAsStream(DATA_RESOURCE);
        if (in == null) {
            throw new IllegalStateException(DATA_RESOURCE + " is not on the classpath");
        }
        try {
            Reader reader = new InputStreamReader(in, UTF8);
            try {
                return new JsonParser().parse(reader).getAsJsonObject();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + DATA_RESOURCE, e);
        }
    }

    private void listen() {
        final HttpServer server;
        try {
            server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("localhost"), PORT), 16);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on localhost:" + PORT, e);
        }
        ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        // HttpServer's dispatcher thread inherits the daemon flag of the thread that starts it,
        // so it is started from a daemon thread: the server then never keeps the JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        }, "standin-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        // A proxied request has an absolute URI (http://host/path); only the path matters.
        String path = exchange.getRequestURI().getPath();
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        if ("POST".equals(method) && target != null) {
            handleDynamoDb(exchange, target);
        } else if (path != null && path.startsWith(UPLOADS) && path.length() > UPLOADS.length()) {
            String id = path.substring(UPLOADS.length());
            if ("PUT".equals(method)) {
                byte[] body = readAll(exchange.getRequestBody());
                synchronized (this) {
                    uploads.put(id, body);
                }
                send(exchange, 200, null, new byte[0]);
            } else if ("GET".equals(method)) {
                byte[] bytes = upload(id);
                if (bytes == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(UTF8));
                } else {
                    send(exchange, 200, "application/octet-stream", bytes);
                }
            } else {
                send(exchange, 405, "text/plain", "Method not allowed".getBytes(UTF8));
            }
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(UTF8));
        }
    }

    // --- DynamoDB --------------------------------------------------------------------------------

    /** Answered as a DynamoDB error: HTTP 400 with __type and message. */
    private static class DynamoDbError extends Exception {
        final String type;

        DynamoDbError(String type, String message) {
            super(message);
            this.type = type;
        }
    }

    private static DynamoDbError validation(String message) {
        return new DynamoDbError("com.amazon.coral.validate#ValidationException", message);
    }

    private void handleDynamoDb(HttpExchange exchange, String target) throws IOException {
        JsonObject answer;
        int status = 200;
        try {
            String body = new String(readAll(exchange.getRequestBody()), UTF8);
            JsonObject request = new JsonParser().parse(body).getAsJsonObject();
            String operation = target.startsWith(TARGET_PREFIX)
                    ? target.substring(TARGET_PREFIX.length()) : "";
            synchronized (this) {
                if ("GetItem".equals(operation)) {
                    answer = getItem(request);
                } else if ("UpdateItem".equals(operation)) {
                    answer = updateItem(request);
                } else if ("PutItem".equals(operation)) {
                    answer = putItem(request);
                } else if ("Scan".equals(operation)) {
                    answer = scan(request);
                } else {
                    throw new DynamoDbError("com.amazon.coral.service#UnknownOperationException",
                            "Unknown operation " + target);
                }
            }
        } catch (DynamoDbError e) {
            status = 400;
            answer = new JsonObject();
            answer.addProperty("__type", e.type);
            answer.addProperty("message", e.getMessage());
        }
        send(exchange, status, "application/x-amz-json-1.0", answer.toString().getBytes(UTF8));
    }

    private Map<String, JsonObject> requestTable(JsonObject request) throws DynamoDbError {
        JsonElement name = request.get("TableName");
        if (name == null) {
            throw validation("TableName is missing");
        }
        Map<String, JsonObject> t = tables.get(name.getAsString());
        if (t == null) {
            throw new DynamoDbError(
                    "com.amazonaws.dynamodb.v20120810#ResourceNotFoundException",
                    "Requested resource not found: Table: " + name.getAsString() + " not found");
        }
        return t;
    }

    /** The scalar value of the request's Key for the table's hash key. */
    private String requestKey(JsonObject request, JsonObject key) throws DynamoDbError {
        // Only the table's hash key is read, so a table with a range key, which DynamoDB supports,
        // can't be modelled here.
        String hashKey = hashKeys.get(request.get("TableName").getAsString());
        if (key == null || !key.has(hashKey)) {
            throw validation("The provided key element does not match the schema");
        }
        return scalar(key.get(hashKey));
    }

    private JsonObject getItem(JsonObject request) throws DynamoDbError {
        Map<String, JsonObject> t = requestTable(request);
        // The whole item is returned. AttributesToGet and ProjectionExpression are ignored here,
        // whereas DynamoDB returns only the requested attributes.
        JsonObject item = t.get(requestKey(request, request.getAsJsonObject("Key")));
        JsonObject answer = new JsonObject();
        if (item != null) {
            answer.add("Item", copy(item));
        }
        return answer;
    }

    private JsonObject updateItem(JsonObject request) throws DynamoDbError {
        Map<String, JsonObject> t = requestTable(request);
        JsonObject key = request.getAsJsonObject("Key");
        String k = requestKey(request, key);
        JsonObject item = t.get(k);
        item = item == null ? copy(key) : copy(item);
        // Expected and ConditionExpression are never read, so every update is applied, whereas
        // DynamoDB refuses a write whose condition fails with ConditionalCheckFailedException. Of
        // the update actions, only PUT and a DELETE without Value work here. DynamoDB also
        // supports ADD and DELETE of set elements, which here give a ValidationException.
        JsonObject updates = request.getAsJsonObject("AttributeUpdates");
        if (updates != null) {
            for (Map.Entry<String, JsonElement> update : updates.entrySet()) {
                JsonObject u = update.getValue().getAsJsonObject();
                String action = u.has("Action") ? u.get("Action").getAsString() : "PUT";
                if ("PUT".equals(action)) {
                    item.add(update.getKey(), copy(u.getAsJsonObject("Value")));
                } else if ("DELETE".equals(action) && !u.has("Value")) {
                    item.remove(update.getKey());
                } else {
                    throw validation("Unsupported attribute update " + action
                            + " on " + update.getKey());
                }
            }
        }
        t.put(k, item);
        JsonObject answer = new JsonObject();
        JsonElement returnValues = request.get("ReturnValues");
        // Only ALL_NEW returns Attributes here. DynamoDB also answers ALL_OLD, UPDATED_OLD and
        // UPDATED_NEW, which here give an empty answer.
        if (returnValues != null && "ALL_NEW".equals(returnValues.getAsString())) {
            answer.add("Attributes", copy(item));
        }
        return answer;
    }

    private JsonObject putItem(JsonObject request) throws DynamoDbError {
        Map<String, JsonObject> t = requestTable(request);
        JsonObject item = request.getAsJsonObject("Item");
        // PutItem likewise ignores conditions and ReturnValues, so ALL_OLD gets no Attributes
        // back, unlike in DynamoDB.
        t.put(requestKey(request, item), copy(item));
        return new JsonObject();
    }

    private JsonObject scan(JsonObject request) throws DynamoDbError {
        Map<String, JsonObject> t = requestTable(request);
        String attribute = null;
        JsonElement wanted = null;
        // Only a single attribute = :value filter is understood. DynamoDB accepts full filter
        // expressions with AND, OR, comparisons and functions.
        if (request.has("FilterExpression")) {
            String expression = request.get("FilterExpression").getAsString();
            Matcher m = FILTER.matcher(expression);
            if (!m.matches()) {
                throw validation("Unsupported FilterExpression: " + expression);
            }
            attribute = m.group(1);
            JsonObject values = request.getAsJsonObject("ExpressionAttributeValues");
            if (values == null || !values.has(m.group(2))) {
                throw validation("Undefined attribute value " + m.group(2));
            }
            wanted = values.get(m.group(2));
        }
        JsonArray items = new JsonArray();
        int count = 0;
        // Every match comes back in one answer, because Limit is ignored and LastEvaluatedKey is
        // never set. DynamoDB instead ends a page at Limit or at 1 MB.
        for (JsonObject item : t.values()) {
            // Values are compared in their JSON form, so a stored N 1 does not match a filter
            // value of N 1.0 here. DynamoDB compares numbers by value.
            if (attribute == null || wanted.equals(item.get(attribute))) {
                items.add(copy(item));
                count++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("Items", items);
        answer.addProperty("Count", count);
        answer.addProperty("ScannedCount", t.size());
        return answer;
    }

    // --- helpers ---------------------------------------------------------------------------------

    /** The scalar of an attribute value such as {"N":"0"} or {"S":"x"}: "0" or "x". */
    private static String scalar(JsonElement attributeValue) {
        for (Map.Entry<String, JsonElement> e : attributeValue.getAsJsonObject().entrySet()) {
            return e.getValue().getAsString();
        }
        throw new IllegalArgumentException("Empty attribute value");
    }

    private static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
