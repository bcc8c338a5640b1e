/*
 * Stand-in for the bs_api server, which cannot be had: a small working replacement on the JDK's
 * HTTP server. It keeps its data in memory, seeded from stubs/server/bs_api.data, and serves the
 * endpoints the app posts to (form fields in, JSON out), the infoBS page and the files.
 * Run it on its own with: java -cp target/test-classes bsapi.BsApiServer <port>
 */
package bsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BsApiServer {
    private static final String API = "/bs/index.php/bs/bs_api/";
    private static final String FILES = "/bs/files/";

    private final File dir;
    private final HttpServer http;
    /** The tables of the data file, a row a map from column name to value. */
    public final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    /** Uploaded realisations by SPK nomor: the posted fields, and "foto_bytes" the decoded size of each photo. */
    public final Map<String, Map<String, String>> uploads = new LinkedHashMap<>();
    private final Set<String> announced = new HashSet<>();

    public BsApiServer(int port, File dataFile) throws IOException {
        dir = dataFile.getParentFile();
        List<Map<String, String>> table = null;
        String[] header = null;
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                table = new ArrayList<>();
                tables.put(line.substring(1, line.length() - 1), table);
                header = null;
            } else if (header == null) {
                header = line.split("\\|", -1);
            } else {
                String[] values = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) row.put(header[i], i < values.length ? values[i] : "");
                table.add(row);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/bs/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new BsApiServer(Integer.parseInt(args[0]), new File("stubs/server/bs_api.data"));
        System.out.println("bs_api stand-in on http://127.0.0.1:" + args[0] + "/bs/");
    }

    public void stop() {
        http.stop(0);
    }

    public List<Map<String, String>> table(String name) {
        return tables.get(name);
    }

    private Map<String, String> find(String table, String column, String value) {
        for (Map<String, String> row : table(table)) if (row.get(column).equals(value)) return row;
        return null;
    }

    private List<Map<String, String>> all(String table, String column, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : table(table)) if (row.get(column).equals(value)) rows.add(row);
        return rows;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + FILES;
        byte[] body;
        String type = "application/json";
        int status = 200;
        try {
            if (path.startsWith(FILES)) {
                File file = new File(dir, new File(path.substring(FILES.length())).getName());
                body = Files.readAllBytes(file.toPath());
                type = "application/octet-stream";
            } else if (path.startsWith(API + "infoBS/")) {
                String[] parts = path.substring((API + "infoBS/").length()).split("/");
                body = infoBS(parts[0], parts.length > 1 ? parts[1] : "").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Map<String, String> form = parseForm(exchange.getRequestBody());
                Object answer = answer(path.substring(API.length()), form, base);
                body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 404;
            body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : buffer.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static Map<String, Object> result(boolean success, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", success);
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, Object> pick(Map<String, String> row, String... columns) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String column : columns) {
            String[] names = column.split("=");
            out.put(names[0], row.get(names[names.length - 1]));
        }
        return out;
    }

    private String officerName(String nip) {
        Map<String, String> officer = find("petugas", "nip", nip);
        return officer == null ? "" : officer.get("nama_lengkap");
    }

    /** The officer's SPKs: orders given to that officer and not realised yet. */
    private List<Map<String, String>> spkOf(String nip) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> order : all("order", "petugas_id", nip)) {
            if (!nip.isEmpty() && !uploads.containsKey(order.get("nomor"))) rows.add(order);
        }
        return rows;
    }

    private Object answer(String method, Map<String, String> form, String base) {
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (method) {
            case "cekVersiAPP": {
                Map<String, String> versi = table("versi").get(0);
                answer.put("versi", versi.get("versi"));
                answer.put("url", base + versi.get("apk"));
                return answer;
            }
            case "login": {
                Map<String, String> officer = find("petugas", "nip", form.get("username"));
                if (officer == null || !officer.get("password").equals(form.get("password"))) {
                    answer.put("error", true);
                    answer.put("msg", "NIP atau Password Salah");
                } else {
                    answer.put("error", false);
                    answer.put("fullname", officer.get("nama_lengkap"));
                    answer.put("state", Integer.parseInt(officer.get("aktif")));
                }
                return answer;
            }
            case "download_spk": {
                List<Object> spk = new ArrayList<>();
                for (Map<String, String> order : spkOf(form.get("username"))) {
                    Map<String, Object> row = pick(order, "nomor", "nosal", "tgl=tgl_spk", "nama", "alamat", "desa", "rt", "rw",
                            "no_slag", "jenis_mtr", "petugas=petugas_id", "no_telp", "petugas_ts", "telp_petugas_ts",
                            "lat_pel", "long_pel", "realisasi_ts", "ket_realisasi_ts", "realisasi_bs");
                    spk.add(row);
                }
                answer.put("spk", spk);
                List<Object> realisasi = new ArrayList<>();
                for (Map<String, String> row : table("realisasi")) realisasi.add(pick(row, "id", "jenis_realisasi", "status"));
                answer.put("master_realisasi", realisasi);
                List<Object> dokumen = new ArrayList<>();
                for (Map<String, String> row : table("dokumen")) dokumen.add(pick(row, "id", "jenis_dokumen"));
                answer.put("master_dokumen", dokumen);
                return answer;
            }
            case "upload_realisasi": {
                String nomor = form.get("nomor");
                Map<String, String> order = find("order", "nomor", nomor);
                if (order == null || !order.get("petugas_id").equals(form.get("petugas")) || uploads.containsKey(nomor)) {
                    answer.put("error", true);
                    answer.put("msg", "SPK " + nomor + " tidak ditemukan");
                    return answer;
                }
                Map<String, String> upload = new LinkedHashMap<>(form);
                List<String> sizes = new ArrayList<>();
                for (Object foto : Json.parseArray(form.get("foto"))) {
                    Map<?, ?> f = (Map<?, ?>) foto;
                    byte[] bytes = Base64.getMimeDecoder().decode((String) f.get("encodedString"));
                    sizes.add(f.get("namafile") + ":" + bytes.length);
                }
                upload.remove("foto");
                upload.put("foto_bytes", String.join(",", sizes));
                uploads.put(nomor, upload);
                answer.put("error", false);
                answer.put("msg", "Realisasi " + nomor + " tersimpan dengan " + sizes.size() + " foto");
                return answer;
            }
            case "notification": {
                int baru = 0;
                for (Map<String, String> order : spkOf(form.get("petugas"))) {
                    if (announced.add(order.get("nomor"))) baru++;
                }
                answer.put("available", baru > 0);
                answer.put("msg", String.valueOf(baru));
                return answer;
            }
            case "getDataOrder": {
                List<Object> orders = new ArrayList<>();
                for (Map<String, String> order : table("order")) {
                    if (uploads.containsKey(order.get("nomor"))) continue;
                    Map<String, Object> row = pick(order, "nomor", "tgl_order", "nosal", "nama", "alamat", "desa", "no_telp", "tgl_spk", "petugas_id");
                    row.put("petugas", officerName(order.get("petugas_id")));
                    row.put("realisasi", order.get("realisasi_ts") + " " + order.get("ket_realisasi_ts"));
                    orders.add(row);
                }
                answer.put("order", orders);
                return answer;
            }
            case "getPetugasBS": {
                List<Object> officers = new ArrayList<>();
                for (Map<String, String> officer : all("petugas", "aktif", "1")) officers.add(pick(officer, "nip", "nama_lengkap"));
                answer.put("petugasbs", officers);
                return answer;
            }
            case "simpanSPK": {
                Map<String, String> order = find("order", "nomor", form.get("nomor"));
                Map<String, String> officer = find("petugas", "nip", form.get("petugas"));
                if (order == null || officer == null || !officer.get("aktif").equals("1")) return result(false, "Order atau petugas tidak ditemukan");
                if (!order.get("petugas_id").isEmpty()) return result(false, "Order sudah menjadi SPK");
                order.put("petugas_id", officer.get("nip"));
                order.put("tgl_spk", today());
                return result(true, "SPK " + order.get("nomor") + " untuk " + officer.get("nama_lengkap"));
            }
            case "hapusSPK": {
                Map<String, String> order = find("order", "nomor", form.get("nomor"));
                if (order == null || order.get("petugas_id").isEmpty() || uploads.containsKey(order.get("nomor"))) return result(false, "SPK tidak dapat dibatalkan");
                order.put("petugas_id", "");
                order.put("tgl_spk", "");
                return result(true, "SPK " + order.get("nomor") + " dibatalkan");
            }
            case "getTagihan": {
                Map<String, String> pelanggan = find("pelanggan", "nosal", form.get("nosal"));
                if (pelanggan == null) return result(false, "Tagihan tidak ditemukan");
                answer.put("success", true);
                answer.putAll(pick(pelanggan, "nosal", "nama", "alamat", "golongan", "tgl_bayar", "pesan"));
                List<Object> tagihan = new ArrayList<>();
                for (Map<String, String> row : all("tagihan", "nosal", form.get("nosal"))) {
                    Map<String, Object> item = pick(row, "periode");
                    item.put("total", Long.parseLong(row.get("total")));
                    tagihan.add(item);
                }
                answer.put("tagihan", tagihan);
                return answer;
            }
            case "getDaftarBon": {
                List<Object> bons = new ArrayList<>();
                for (Map<String, String> bon : all("bon", "spk", form.get("nomor"))) bons.add(pick(bon, "NOMOR=nomor", "TGL=tgl", "TGL_VERIFIKASI=tgl_verifikasi"));
                answer.put("daftarbon", bons);
                return answer;
            }
            case "createBon":
            case "createBonRetur": {
                boolean retur = method.equals("createBonRetur");
                Map<String, String> source = retur ? find("bon", "nomor", form.get("nomor")) : null;
                if (find("order", "nomor", form.get("spk")) == null || (retur && source == null)) {
                    answer.putAll(result(false, "SPK atau bon tidak ditemukan"));
                    answer.put("nomor", "");
                    answer.put("spk", form.get("spk"));
                    return answer;
                }
                Map<String, String> bon = new LinkedHashMap<>();
                bon.put("nomor", String.format("%s%04d", retur ? "RB" : "BS", table("bon").size() + 1));
                bon.put("spk", form.get("spk"));
                bon.put("tgl", today());
                bon.put("tgl_verifikasi", "");
                bon.put("petugas", form.get("petugas"));
                table("bon").add(bon);
                if (retur) {
                    for (Map<String, String> item : all("itembon", "bon", source.get("nomor"))) {
                        Map<String, String> copy = new LinkedHashMap<>(item);
                        copy.put("bon", bon.get("nomor"));
                        table("itembon").add(copy);
                    }
                }
                answer.putAll(result(true, "Bon " + bon.get("nomor") + " dibuat"));
                answer.put("nomor", bon.get("nomor"));
                answer.put("spk", bon.get("spk"));
                return answer;
            }
            case "hapusBon": {
                Map<String, String> bon = find("bon", "nomor", form.get("nomor"));
                if (bon == null || !bon.get("spk").equals(form.get("spk"))) return result(false, "Bon tidak ditemukan");
                if (!bon.get("tgl_verifikasi").isEmpty()) return result(false, "Bon sudah diverifikasi");
                table("bon").remove(bon);
                table("itembon").removeAll(all("itembon", "bon", bon.get("nomor")));
                return result(true, "Bon " + bon.get("nomor") + " dihapus");
            }
            case "detailBon": {
                List<Object> items = new ArrayList<>();
                for (Map<String, String> item : all("itembon", "bon", form.get("nomor"))) {
                    Map<String, String> stock = find("stock", "kode", item.get("kode"));
                    Map<String, Object> row = pick(stock, "kode", "nama", "ukuran", "satuan", "status", "stok=stock");
                    row.put("qty", item.get("qty"));
                    row.put("spk", form.get("spk"));
                    row.put("bon", item.get("bon"));
                    items.add(row);
                }
                answer.put("detailbon", items);
                return answer;
            }
            case "getStock": {
                List<Object> stock = new ArrayList<>();
                for (Map<String, String> row : table("stock")) {
                    Map<String, Object> item = pick(row, "kode", "nama", "ukuran", "satuan", "status");
                    item.put("stock", Integer.parseInt(row.get("stock")));
                    stock.add(item);
                }
                answer.put("stock", stock);
                return answer;
            }
            case "simpanItemBon": {
                Map<String, String> bon = find("bon", "nomor", form.get("nomor"));
                Map<String, String> stock = find("stock", "kode", form.get("kode"));
                if (bon == null || stock == null) return result(false, "Bon atau barang tidak ditemukan");
                if (!bon.get("tgl_verifikasi").isEmpty()) return result(false, "Bon sudah diverifikasi");
                int qty = Integer.parseInt(form.get("qty"));
                if (qty <= 0 || qty > Integer.parseInt(stock.get("stock"))) return result(false, "Permintaan Barang melebih Stock");
                Map<String, String> item = null;
                for (Map<String, String> row : all("itembon", "bon", bon.get("nomor"))) if (row.get("kode").equals(stock.get("kode"))) item = row;
                if (item == null) {
                    if ("1".equals(form.get("edit"))) return result(false, "Item tidak ditemukan");
                    item = new LinkedHashMap<>();
                    item.put("bon", bon.get("nomor"));
                    item.put("kode", stock.get("kode"));
                    table("itembon").add(item);
                } else if (!"1".equals(form.get("edit"))) {
                    return result(false, "Item sudah ada di bon");
                }
                item.put("qty", String.valueOf(qty));
                return result(true, "Item " + stock.get("nama") + " tersimpan");
            }
            case "hapusItemBon": {
                for (Map<String, String> item : all("itembon", "bon", form.get("nomor"))) {
                    if (item.get("kode").equals(form.get("kode"))) {
                        table("itembon").remove(item);
                        return result(true, "Item dihapus");
                    }
                }
                return result(false, "Item tidak ditemukan");
            }
            case "simpanBon": {
                Map<String, String> bon = find("bon", "nomor", form.get("nomor"));
                if (bon == null) return result(false, "Bon tidak ditemukan");
                List<Map<String, String>> items = all("itembon", "bon", bon.get("nomor"));
                if (items.isEmpty()) return result(false, "Bon belum memiliki item");
                boolean retur = bon.get("nomor").startsWith("RB");
                for (Map<String, String> item : items) {
                    if (!retur && Integer.parseInt(item.get("qty")) > Integer.parseInt(find("stock", "kode", item.get("kode")).get("stock"))) {
                        return result(false, "Stock " + item.get("kode") + " tidak mencukupi");
                    }
                }
                for (Map<String, String> item : items) {
                    Map<String, String> stock = find("stock", "kode", item.get("kode"));
                    int qty = Integer.parseInt(item.get("qty"));
                    stock.put("stock", String.valueOf(Integer.parseInt(stock.get("stock")) + (retur ? qty : -qty)));
                }
                return result(true, "Bon " + bon.get("nomor") + " tersimpan");
            }
            case "getFOTOTS": {
                Map<String, String> ts = find("ts", "nosal", form.get("nosal"));
                boolean found = ts != null && !ts.get("foto").isEmpty();
                answer.put("error", !found);
                answer.put("path", found ? base + ts.get("foto") : "");
                return answer;
            }
            case "getLokasiTS": {
                Map<String, String> ts = find("ts", "nosal", form.get("nosal"));
                answer.put("error", ts == null);
                answer.put("latitude", ts == null ? "" : ts.get("latitude"));
                answer.put("longitude", ts == null ? "" : ts.get("longitude"));
                return answer;
            }
            default:
                throw new IllegalArgumentException(method);
        }
    }

    private String infoBS(String nosal, String periode) {
        StringBuilder html = new StringBuilder("<html><body><h3>Info Buka Sementara</h3>");
        Map<String, String> pelanggan = find("pelanggan", "nosal", nosal);
        html.append("<p>Nosal ").append(Json.escapeHtml(nosal)).append(" periode ").append(Json.escapeHtml(periode)).append("</p>");
        if (pelanggan != null) html.append("<p>").append(Json.escapeHtml(pelanggan.get("nama") + ", " + pelanggan.get("alamat"))).append("</p>");
        for (Map<String, String> order : all("order", "nosal", nosal)) {
            Map<String, String> upload = uploads.get(order.get("nomor"));
            html.append("<p>SPK ").append(Json.escapeHtml(order.get("nomor"))).append(": ")
                    .append(upload == null ? "belum direalisasi" : "direalisasi " + Json.escapeHtml(upload.get("tgl_realisasi"))).append("</p>");
        }
        for (Map<String, String> tagihan : all("tagihan", "nosal", nosal)) {
            if (tagihan.get("periode").equals(periode)) html.append("<p>Tagihan ").append(tagihan.get("total")).append("</p>");
        }
        return html.append("</body></html>").toString();
    }
}
