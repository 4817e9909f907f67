package com.browsermini.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the bookmark sync server (not the real server), /mobilefav/browser/*.php: it keeps
 * each user's folders and links (those of data/bookmarks/bookmarks.tsv at start) in order, with a
 * version that each change raises. A request's "postdata" (BookmarkSyncUtil's encoding of
 * "key=value|\t|..." pairs) must carry the form's uid and u_sec, and u_sec must be the session's
 * that the account stand-in handed out: a stale u_sec with the current token asks the app to sign
 * in again ("status" false), any other is an invalid account ("error_status" 1).
 */
public class BookmarkSyncStub implements HttpHandler {

    private static final class Item {
        String id, parent, title, url;
        boolean folder;
    }

    private static final class Library {
        final List<Item> items = new ArrayList<>();
        int version = 1, nextId = 1;
        String mobileFolder;
    }

    private static BookmarkSyncStub current;
    private final Map<String, Library> libraries = new HashMap<>();

    public BookmarkSyncStub() {
        current = this;
        try {
            for (String line : StubServer.readData("bookmarks/bookmarks.tsv").split("\n")) {
                String[] f = line.split("\t", -1);
                if (!line.startsWith("#") && f.length == 6) {
                    Library library = library(f[0]);
                    add(library, f[1], f[2].equals("folder"), f[3], f[4], f[5]);
                    library.nextId = Math.max(library.nextId, Integer.parseInt(f[1]) + 1);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's folders and links, in order, as "folder title" and "title url" lines. */
    public static synchronized List<String> contents(String uid) {
        List<String> lines = new ArrayList<>();
        Library library = current == null ? null : current.libraries.get(uid);
        if (library != null) {
            for (Item item : library.items) {
                lines.add(item.folder ? "folder " + item.title : item.title + " " + item.url);
            }
        }
        return lines;
    }

    /** The user's version now ("" if the user has none). */
    public static synchronized String version(String uid) {
        Library library = current == null ? null : current.libraries.get(uid);
        return library == null ? "" : String.valueOf(library.version);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServer.params(exchange);
        String reply;
        synchronized (BookmarkSyncStub.class) {
            try {
                reply = answer(exchange.getRequestURI().getPath(), form).toString();
            } catch (JSONException | IllegalArgumentException e) {
                StubServer.send(exchange, 400, "application/json", "{\"status\":\"false\",\"msg\":"
                        + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
                return;
            }
        }
        StubServer.send(exchange, 200, "application/json; charset=utf-8", reply);
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException, IOException {
        String postdata = form.get("postdata");
        if (postdata == null) {
            throw new IllegalArgumentException("no postdata");
        }
        if (postdata.contains("%")) {
            postdata = URLDecoder.decode(postdata, "UTF-8");
        }
        Map<String, String> p = new HashMap<>();
        for (String pair : BookmarkSyncUtil.decrypt(postdata).split("\\|\t\\|")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String uid = form.get("uid");
        if (uid == null || !uid.equals(p.get("uid")) || !String.valueOf(form.get("u_sec")).equals(p.get("u_sec"))) {
            throw new IllegalArgumentException("postdata is not the sender's");
        }
        String[] session = AccountStub.sessionOf(uid);
        if (session == null || !session[0].equals(p.get("u_sec"))) {
            boolean tokenValid = session != null && session[1].equals(form.get("mtoken"));
            return tokenValid ? status(false).put("msg", "u_sec expired")
                    : status(false).put("error_status", 1).put("msg", "account changed");
        }
        Library library = library(uid);
        String act = String.valueOf(p.get("act"));
        if (path.endsWith("/do.php") && act.equals("check")) {
            return ok(library);
        } else if (path.endsWith("/folder.php") && act.equals("add")) {
            String name = URLDecoder.decode(String.valueOf(p.get("name")), "UTF-8");
            if (name.isEmpty()) {
                throw new IllegalArgumentException("no folder name");
            }
            Item folder = find(library, p.get("fid"), null, name);
            if (folder == null) {
                folder = add(library, String.valueOf(library.nextId++), true, p.get("fid"), name, null);
            }
            library.mobileFolder = folder.id;
            library.version++;
            return ok(library).put("data", folder.id + "\t" + folder.title);
        } else if (path.endsWith("/upload.php")) {
            if (library.mobileFolder == null) {
                return status(false).put("msg", "no mobile folder");
            }
            JSONArray favorites = new JSONArray(String.valueOf(p.get("fav")));
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject f = favorites.getJSONObject(i);
                if (find(library, library.mobileFolder, f.getString("url"), null) == null) {
                    add(library, String.valueOf(library.nextId++), false, library.mobileFolder,
                            f.getString("title"), f.getString("url"));
                }
            }
            library.version++;
            return ok(library);
        } else if (path.endsWith("/download.php")) {
            JSONArray data = new JSONArray();
            for (Item item : library.items) {
                data.put(new JSONObject().put("id", item.id).put("type", item.folder ? "folder" : "link")
                        .put("title", item.title).put("url", item.url).put("parent", item.parent));
            }
            return ok(library).put("data", data);
        } else if (path.endsWith("/link.php")) {
            return link(library, act, p);
        }
        throw new IllegalArgumentException("unknown request " + path + " " + act);
    }

    private JSONObject link(Library library, String act, Map<String, String> p) throws JSONException {
        String fid = p.get("fid");
        if (!"0".equals(fid) && byId(library, fid) == null) {
            return status(false).put("msg", "no such folder");
        }
        Item link = find(library, fid, act.equals("edit") ? p.get("oldurl") : p.get("url"), null);
        if (act.equals("add")) {
            if (link == null) {
                link = add(library, String.valueOf(library.nextId++), false, fid, p.get("title"), p.get("url"));
                library.version++;
            }
            return ok(library).put("data", link.id);
        } else if (act.equals("del")) {
            Item byId = byId(library, p.get("id"));
            if (byId != null || link != null) {
                library.items.remove(byId != null ? byId : link);
                library.version++;
            }
            return ok(library);
        } else if (act.equals("edit")) {
            if (link == null) {
                link = add(library, String.valueOf(library.nextId++), false, fid, null, null);
            }
            link.title = p.get("title");
            link.url = p.get("url");
            library.version++;
            return ok(library);
        } else if (act.equals("move") && link != null) {
            library.items.remove(link);
            link.parent = p.get("to_fid");
            int index = Integer.parseInt(p.get("to_index"));
            int at = library.items.size();
            for (int i = 0, n = 0; i < library.items.size(); i++) {
                if (link.parent.equals(library.items.get(i).parent) && n++ == index) {
                    at = i;
                    break;
                }
            }
            library.items.add(at, link);
            library.version++;
            return ok(library);
        }
        return act.equals("move") ? ok(library) : status(false).put("msg", "unknown act " + act);
    }

    private Library library(String uid) {
        Library library = libraries.get(uid);
        if (library == null) {
            library = new Library();
            libraries.put(uid, library);
        }
        return library;
    }

    private static Item add(Library library, String id, boolean folder, String parent, String title, String url) {
        Item item = new Item();
        item.id = id;
        item.folder = folder;
        item.parent = parent;
        item.title = title;
        item.url = url;
        library.items.add(item);
        return item;
    }

    private static Item find(Library library, String parent, String url, String folderName) {
        for (Item item : library.items) {
            if (item.parent.equals(parent) && (folderName != null ? item.folder && folderName.equals(item.title)
                    : !item.folder && item.url.equals(url))) {
                return item;
            }
        }
        return null;
    }

    private static Item byId(Library library, String id) {
        for (Item item : library.items) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject status(boolean ok) throws JSONException {
        return new JSONObject().put("status", String.valueOf(ok));
    }

    private static JSONObject ok(Library library) throws JSONException {
        return status(true).put("version", String.valueOf(library.version));
    }
}
