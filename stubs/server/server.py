#!/usr/bin/env python3
# Stand-in for the recipe API server that the app's ApiConfig.baseUrl names (that server cannot be
# reached here). It answers the methods ApiClient.parseResponse reads from the recipes in
# recipes.json, with keyword filters and paging, and serves the placeholder images in images/.
# Usage: python3 server.py [--port N]   (binds 127.0.0.1, default port 8765; point the app at
# http://127.0.0.1:N/api.php with the system property recipe.api.url)

import argparse
import json
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_to_bytes

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_FILE = os.path.join(HERE, "recipes.json")
IMAGE_DIR = os.path.join(HERE, "images")

DEFAULT_PORT = 8765
# Tag lists are requested without pageSize; other lists fall back to this as well.
DEFAULT_PAGE_SIZE = 10

# Keys of model.RecipeSummary, the element type of every list answer.
SUMMARY_KEYS = ("id", "title", "cover", "message", "mscover", "fcover", "username", "uid",
                "tips", "mainingredient")
# Keys the data file keeps for the server only; they are not part of model.Recipe.
PRIVATE_KEYS = ("cids", "addtime")
# The cooking-time list (sent without a keyword) holds recipes made in at most this many minutes.
QUICK_MINUTES = 15


def load_recipes():
    with open(DATA_FILE, encoding="utf-8") as f:
        return json.load(f)["recipes"]


RECIPES = load_recipes()


def in_category(recipe, keyword):
    return not keyword or keyword in recipe.get("cids", [])


def title_matches(recipe, keyword):
    return not keyword or keyword in recipe.get("title", "")


def minutes(recipe):
    """Cooking time of a recipe's "during" text, e.g. "1小时" is 60 and "25分钟" is 25."""
    during = recipe.get("during", "")
    hours = re.search(r"(\d+)小时", during)
    mins = re.search(r"(\d+)分钟", during)
    return (int(hours.group(1)) * 60 if hours else 0) + (int(mins.group(1)) if mins else 0)


def newest_first(recipes):
    return sorted(recipes, key=lambda r: r.get("addtime", ""), reverse=True)


def summary(recipe):
    return {k: recipe[k] for k in SUMMARY_KEYS if k in recipe}


def full_recipe(recipe):
    return {k: v for k, v in recipe.items() if k not in PRIVATE_KEYS}


def to_int(value, default):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


def page_of(recipes, params):
    """Cuts page `page` (1-based) of `pageSize` items; a page past the end is empty."""
    page = max(to_int(params.get("page"), 1), 1)
    size = to_int(params.get("pageSize"), DEFAULT_PAGE_SIZE)
    if size <= 0:
        size = DEFAULT_PAGE_SIZE
    start = (page - 1) * size
    return [summary(r) for r in recipes[start:start + size]]


def list_by_category(params):
    keyword = params.get("keyword", "")
    return page_of(newest_first([r for r in RECIPES if in_category(r, keyword)]), params)


def list_other_tag(params):
    """Cuisine and technique lists send a cid; the cooking-time list sends no keyword and gets the
    quick recipes, shortest first."""
    if params.get("keyword"):
        return list_by_category(params)
    quick = [r for r in newest_first(RECIPES) if 0 < minutes(r) <= QUICK_MINUTES]
    return page_of(sorted(quick, key=minutes), params)


def list_new(params):
    return page_of(newest_first(RECIPES), params)


def list_by_title(params):
    keyword = params.get("keyword", "").strip()
    return page_of(newest_first([r for r in RECIPES if title_matches(r, keyword)]), params)


def recipe_info(params):
    rid = params.get("id", "")
    for r in RECIPES:
        if r["id"] == rid:
            return full_recipe(r)
    return None


METHODS = {
    "recipe_getRecipeList": list_new,
    "recipe_getTagRecipeList": list_by_category,
    "recipe_getIngredientRecipeList": list_by_category,
    "recipe_getOtherTagRecipeList": list_other_tag,
    "search_mobileHotSearch": list_by_title,
    "recipe_getRecipeInfo": recipe_info,
}


def absolute_urls(value, prefix):
    """Turns every data-file image path ("images/x.png") into a URL on this server."""
    if isinstance(value, dict):
        return {k: absolute_urls(v, prefix) for k, v in value.items()}
    if isinstance(value, list):
        return [absolute_urls(v, prefix) for v in value]
    if isinstance(value, str) and value.startswith("images/"):
        return prefix + value
    return value


def decode_pairs(raw):
    """Parses a query string or urlencoded body given as bytes; values are UTF-8."""
    params = {}
    for pair in raw.split(b"&"):
        if not pair:
            continue
        key, _, value = pair.partition(b"=")
        key = unquote_to_bytes(key.replace(b"+", b" ")).decode("utf-8", "replace")
        params[key] = unquote_to_bytes(value.replace(b"+", b" ")).decode("utf-8", "replace")
    return params


def decode_multipart(body, content_type):
    """Reads the text parts of a multipart/form-data body, stopping at the closing delimiter or the
    body's end; the boundary is taken from the content type or, failing that, from the body's
    first line."""
    boundary = None
    for item in content_type.split(";"):
        name, _, value = item.strip().partition("=")
        if name.lower() == "boundary" and value:
            boundary = value.strip('"').encode("latin-1")
    if boundary is None or not body.startswith(b"--" + boundary):
        boundary = body.split(b"\r\n", 1)[0][2:]
    params = {}
    for part in body.split(b"--" + boundary)[1:]:
        if part.startswith(b"--"):
            break
        if part.startswith(b"\r\n"):
            part = part[2:]
        head, sep, value = part.partition(b"\r\n\r\n")
        if not sep:
            continue
        if value.endswith(b"\r\n"):
            value = value[:-2]
        name = None
        is_file = False
        for line in head.split(b"\r\n"):
            header, _, rest = line.decode("utf-8", "replace").partition(":")
            if header.strip().lower() != "content-disposition":
                continue
            for item in rest.split(";"):
                key, _, val = item.strip().partition("=")
                if key == "name":
                    name = val.strip('"')
                elif key == "filename":
                    is_file = True
        if name is not None and not is_file:
            params[name] = value.decode("utf-8", "replace")
    return params


class Handler(BaseHTTPRequestHandler):
    server_version = "RecipeStub/1.0"

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    # Trailers, if any, end with an empty line.
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        length = to_int(self.headers.get("Content-Length"), 0)
        return self.rfile.read(length) if length > 0 else b""

    def request_params(self, body):
        # The request line is read as latin-1; going back to bytes recovers raw UTF-8 text.
        raw_path = self.path.encode("latin-1", "replace")
        params = decode_pairs(raw_path.partition(b"?")[2])
        if body:
            if body.startswith(b"--"):
                params.update(decode_multipart(body, self.headers.get("Content-Type", "")))
            else:
                params.update(decode_pairs(body.strip()))
        return params

    def send_bytes(self, status, data, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_json(self, status, obj):
        self.send_bytes(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"),
                        "application/json; charset=utf-8")

    def handle_request(self, body):
        path = self.path.split("?", 1)[0]
        if path.startswith("/images/"):
            self.send_image(path[len("/images/"):])
        elif path == "/" or path.endswith("api.php"):
            self.answer_api(self.request_params(body))
        else:
            self.send_json(404, {"error": 404, "msg": "not found"})

    def send_image(self, name):
        name = os.path.basename(name)
        file = os.path.join(IMAGE_DIR, name)
        if not name or not os.path.isfile(file):
            self.send_json(404, {"error": 404, "msg": "no such image"})
            return
        with open(file, "rb") as f:
            data = f.read()
        self.send_bytes(200, data, "image/png")

    def answer_api(self, params):
        method = params.get("method", "")
        handler = METHODS.get(method)
        if handler is None:
            entry = {"error": 1, "msg": "unknown method", "data": None}
        else:
            host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]
            data = absolute_urls(handler(params), "http://%s/" % host)
            if data is None:
                entry = {"error": 1, "msg": "no such recipe", "data": None}
            else:
                entry = {"error": 0, "msg": "ok", "data": data}
        self.send_json(200, {method: entry})

    def do_GET(self):
        self.handle_request(b"")

    def do_POST(self):
        self.handle_request(self.read_body())


def main():
    parser = argparse.ArgumentParser(description="Recipe API stand-in server")
    parser.add_argument("--port", type=int, default=DEFAULT_PORT)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("recipe server ready on http://127.0.0.1:%d/api.php (%d recipes)"
          % (server.server_address[1], len(RECIPES)), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
