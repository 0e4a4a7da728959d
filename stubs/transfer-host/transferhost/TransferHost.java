// Stand-in for the transfer host, a server that cannot be had here: a small working multipart
// upload server on this machine. It creates assets, hands out part URLs on itself, stores the
// parts that are PUT there and, on completion, puts the file together in the folder it is given.
// Start it alone with: TransferHost PORT FOLDER
package transferhost;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class TransferHost {
  private static class Asset {
    String name;
    long size;
    long partSize;
    int partCount;
    final Map<Integer, byte[]> parts = new ConcurrentHashMap<>();
  }

  private final Map<String, Asset> assets = new ConcurrentHashMap<>();
  private final File folder;
  private final HttpServer server;

  public TransferHost(int port, File folder) throws IOException {
    this.folder = folder;
    folder.mkdirs();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
  }

  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    TransferHost host = new TransferHost(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("Transfer host at " + host.getUrl() + ", files into " + args[1]);
  }

  private void handle(HttpExchange exchange) throws IOException {
    // /upload/multipart[/{assetId}/batch[/complete] | /{assetId}/complete] or /parts/{assetId}/{n}
    String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
    try {
      byte[] body = exchange.getRequestBody().readAllBytes();
      if (path[0].equals("parts") && path.length == 3 && exchange.getRequestMethod().equals("PUT")) {
        // A part URL takes no token, as a presigned one would.
        Asset asset = asset(path[1]);
        int partNumber = Integer.parseInt(path[2]);
        if (partNumber < 1 || partNumber > asset.partCount) {
          throw new HostError(400, "No part " + partNumber);
        }
        asset.parts.put(partNumber, body);
        reply(exchange, 200, "");
        return;
      }
      if (path.length < 2 || !path[0].equals("upload") || !path[1].equals("multipart")
          || !exchange.getRequestMethod().equals("POST")) {
        throw new HostError(404, "No such endpoint");
      }
      String token = exchange.getRequestHeaders().getFirst("Authorization");
      if (token == null || token.trim().isEmpty()) {
        throw new HostError(401, "Authorization required");
      }
      JsonObject json =
          new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
      if (path.length == 2) {
        reply(exchange, 200, createAsset(json).toString());
      } else if (path.length == 4 && path[3].equals("batch")) {
        reply(exchange, 200, batch(asset(path[2]), path[2], json).toString());
      } else if (path.length == 5 && path[3].equals("batch") && path[4].equals("complete")) {
        Asset asset = asset(path[2]);
        for (JsonElement part : json.getAsJsonArray("parts")) {
          int partNumber = part.getAsJsonObject().get("partNumber").getAsInt();
          if (!asset.parts.containsKey(partNumber)) {
            throw new HostError(400, "Part " + partNumber + " was not uploaded");
          }
        }
        reply(exchange, 200, "{}");
      } else if (path.length == 4 && path[3].equals("complete")) {
        complete(asset(path[2]));
        reply(exchange, 200, "{}");
      } else {
        throw new HostError(404, "No such endpoint");
      }
    } catch (HostError e) {
      reply(exchange, e.status, "{\"error\":\"" + e.getMessage() + "\"}");
    } catch (RuntimeException e) {
      reply(exchange, 400, "{\"error\":\"Bad request\"}");
    }
  }

  private JsonObject createAsset(JsonObject json) {
    Asset asset = new Asset();
    asset.name = new File(json.get("name").getAsString()).getName();
    asset.size = json.get("size").getAsLong();
    asset.partSize = json.get("PartSize").getAsLong();
    asset.partCount = (int) ((asset.size + asset.partSize - 1) / asset.partSize);
    String assetId = UUID.randomUUID().toString();
    assets.put(assetId, asset);
    JsonObject response = new JsonObject();
    response.addProperty("assetId", assetId);
    response.addProperty("partCount", asset.partCount);
    return response;
  }

  private JsonObject batch(Asset asset, String assetId, JsonObject json) throws HostError {
    JsonArray parts = new JsonArray();
    for (JsonElement number : json.getAsJsonArray("partNumbers")) {
      int partNumber = number.getAsInt();
      if (partNumber < 1 || partNumber > asset.partCount) {
        throw new HostError(400, "No part " + partNumber);
      }
      long startOffset = (partNumber - 1) * asset.partSize;
      long size = Math.min(asset.partSize, asset.size - startOffset);
      JsonObject part = new JsonObject();
      part.addProperty("partNumber", partNumber);
      part.addProperty("uploadUrl", getUrl() + "/parts/" + assetId + "/" + partNumber);
      part.addProperty("startOffset", startOffset);
      part.addProperty("endOffset", startOffset + size);
      part.addProperty("size", size);
      parts.add(part);
    }
    JsonObject response = new JsonObject();
    response.add("parts", parts);
    return response;
  }

  private void complete(Asset asset) throws HostError, IOException {
    for (int partNumber = 1; partNumber <= asset.partCount; partNumber++) {
      if (!asset.parts.containsKey(partNumber)) {
        throw new HostError(400, "Part " + partNumber + " was not uploaded");
      }
    }
    try (OutputStream out = new FileOutputStream(new File(folder, asset.name))) {
      for (int partNumber = 1; partNumber <= asset.partCount; partNumber++) {
        out.write(asset.parts.get(partNumber));
      }
    }
  }

  private Asset asset(String assetId) throws HostError {
    Asset asset = assets.get(assetId);
    if (asset == null) {
      throw new HostError(404, "Unknown asset " + assetId);
    }
    return asset;
  }

  private static void reply(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static class HostError extends Exception {
    final int status;

    HostError(int status, String message) {
      super(message);
      this.status = status;
    }
  }
}
