# Stand-in for the app's backend (api.backend.example, app-host.example, backend.example):
# an HTTP proxy on 127.0.0.1 that answers the app's requests itself from data.json and in-memory state.
# Usage: python3 server.py PORT CERT.pem KEY.pem
import datetime, json, os, ssl, sys, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
LOCK = threading.Lock()
users = {}              # username -> {id, username, password, transactions}
tokens = {}             # token -> username
tickets = {}            # hash -> {user_id, day, games}
settings_by_user = {}   # user_id -> settings (nothing fills it)
NEED_LOGIN = {"status_code": 401, "message": "Please log in again"}


def new_id():
    return uuid.uuid4().hex


def games_of(day, vip=False):
    """Games of a datetime.date, built from the entries for its offset from today."""
    offset = (day - datetime.date.today()).days
    out = []
    for g in DATA["games"].get(str(offset), []):
        if bool(g.get("vip")) != vip:
            continue
        hh, mm = map(int, g["time"].split(":"))
        game = {"id": g["id"], "home_team": g["home_team"], "away_team": g["away_team"],
                "start_time": int(time.mktime((day.year, day.month, day.day, hh, mm, 0, 0, 0, -1))),
                "league_id": g["league_id"]}
        game.update(DATA["leagues"][str(g["league_id"])])
        game["probabilities"] = g["probabilities"]
        if vip:
            game["vip"] = 1
        out.append(game)
    return out


def tip(game):
    p = game["probabilities"]
    best = max(("1", p["home"]), ("X", p["draw"]), ("2", p["away"]), key=lambda t: t[1])  # first max wins
    return {"home_team": game["home_team"], "away_team": game["away_team"],
            "match_time": time.strftime("%H:%M", time.localtime(game["start_time"])),
            "prediction": best[0], "probability": best[1]}


def app_api(q):
    fn = q.get("fn", "")
    if fn == "generateGuestUserId":
        return {"user_id": new_id()}
    if fn == "getSettings":
        return {"settings": settings_by_user.get(q.get("user_id"))}
    if fn == "getGamesList":
        day = datetime.date.fromisoformat(q["day"])
        before, after = int(q.get("daysBefore") or 0), int(q.get("daysAfter") or 0)
        games = []
        for d in range(-before, after + 1):
            games += games_of(day + datetime.timedelta(days=d))
        return {"games": games, "settings": DATA["settings"], "nomenclator": DATA["nomenclator"],
                "syndicate": DATA["syndicate"], "banners": DATA["banners"]}
    if fn == "getLeagues":
        return {"leagues": [dict(league_id=int(k), **v) for k, v in DATA["leagues"].items()]}
    if fn == "generateTicket":
        n = int(q.get("games") or 0)
        if n <= 0:
            return {"hash": None, "games": []}
        tips = sorted(map(tip, games_of(datetime.date.fromisoformat(q["day"]))),
                      key=lambda t: -t["probability"])[:n]
        h = new_id()
        with LOCK:
            tickets[h] = {"user_id": q.get("user_id"), "day": q["day"], "games": tips}
        return {"hash": h, "games": tips}
    if fn == "getTickets":
        return {"tickets": [{"hash": h, "day": t["day"], "count": len(t["games"])}
                            for h, t in list(tickets.items()) if t["user_id"] == q.get("user_id")]}
    if fn == "getTicket":
        return {"hash": q.get("hash"), "games": tickets.get(q.get("hash"), {}).get("games", [])}
    return None


def user_answer(user, token):
    return {"status_code": 200, "user": {"id": user["id"], "username": user["username"],
                                         "token": token, "transactions": user["transactions"]}}


def login(name):
    token = new_id()
    tokens[token] = name
    return user_answer(users[name], token)


def purchase_api(d):
    fn = d.get("function")
    name, password = d.get("username") or "", d.get("password") or ""
    with LOCK:
        if fn == "register":
            if not name or not password:
                return {"status_code": 400, "message": "Username and password are required"}
            if name in users:
                return {"status_code": 409, "message": "This username is already taken"}
            users[name] = {"id": new_id(), "username": name, "password": password, "transactions": []}
            return login(name)
        if fn == "login":
            if name not in users or users[name]["password"] != password:
                return {"status_code": 401, "message": "Wrong username or password"}
            return login(name)
        if fn == "get_purchase_products":
            return {"status_code": 200, "response": DATA["products"]}
        if fn in ("checkin", "add"):
            token = d.get("token")
            if token not in tokens:
                return NEED_LOGIN
            user = users[tokens[token]]
            if fn == "add" and all(t["receipt_hash"] != d.get("receipt_hash") for t in user["transactions"]):
                days = int(d["no_days"])
                user["transactions"].append({"productid": int(d["product_id"]), "no_days": days,
                                             "receipt_hash": d.get("receipt_hash"),
                                             "expire_time": int(time.time() + days * 86400)})
            return user_answer(user, token)
    return {"status_code": 400, "message": "Unknown function"}


def vip_games(d):
    name = tokens.get(d.get("token"))
    trans = users[name]["transactions"] if name else []
    if any(t["productid"] == 11 and t["expire_time"] > time.time() for t in trans):
        return {"status_code": 200, "games": games_of(datetime.date.today(), vip=True)}
    return {"status_code": 403, "message": "VIP tips are for VIP members. Buy a VIP pass to see them."}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def answer(self, obj, code=200):
        body = json.dumps(obj).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_CONNECT(self):
        self.send_response(200, "Connection established")
        self.end_headers()
        try:
            wrapped = self.server.ssl_context.wrap_socket(self.connection, server_side=True)
        except (ssl.SSLError, OSError):
            self.close_connection = True
            return
        self.request = self.connection = wrapped
        self.setup()
        self.close_connection = False

    def handle_api(self, post):
        url = urlsplit(self.path)
        name = url.path.rsplit("/", 1)[-1]
        q = {k: v[-1] for k, v in parse_qs(url.query).items()}
        try:
            if post:
                length = int(self.headers.get("Content-Length") or 0)
                form = parse_qs(self.rfile.read(length).decode("utf-8"))
                d = json.loads(form.get("data", ["{}"])[-1])
            if name == "appApi.php" and not post:
                result = app_api(q)
            elif name == "purchase_api_v1.php" and post:
                result = purchase_api(d)
            elif name == "vip_games.php" and post:
                result = vip_games(d)
            else:
                result = None
        except (ValueError, KeyError, TypeError, AttributeError):
            return self.answer({"status_code": 400, "message": "Bad request"}, 400)
        if result is None:
            return self.answer({"status_code": 404, "message": "Not found"}, 404)
        self.answer(result)

    def do_GET(self):
        self.handle_api(False)

    def do_POST(self):
        self.handle_api(True)


def main():
    port, cert, key = int(sys.argv[1]), sys.argv[2], sys.argv[3]
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    server.ssl_context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    server.ssl_context.load_cert_chain(cert, key)
    server.serve_forever()


if __name__ == "__main__":
    main()
