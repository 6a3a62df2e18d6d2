"""Stand-in for the servers this app talks to, which are not part of this
project: the chat hub (ASP.NET SignalR 2 long polling, hub chatHub) and the
web app's WeChat sign-in endpoints. Run: python3 stubs/server.py"""
import hashlib, html, json, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

lock = threading.Lock()
conns, who, users, offline = {}, {}, {}, {}  # cid->Conn, cid->(uid, oid), uid->cid, uid->[msg]

class Conn:
    def __init__(self):
        self.q, self.n, self.polling = [], 0, 0
        self.cv, self.seen = threading.Condition(lock), time.time()

def num(s):
    return int(s) if str(s).isdigit() else s

def user(u):
    return {"Id": num(u), "Name": "User %s" % u, "Avatar": ""}

def push(cid, method, *args):  # lock held
    c = conns.get(cid)
    if c:
        c.q.append({"H": "ChatHub", "M": method, "A": list(args)})
        c.n += 1
        c.cv.notify_all()

def drop(cid):  # lock held
    c = conns.pop(cid, None)
    if c:
        c.cv.notify_all()  # end its poll
    if cid in who:
        uid, oid = who.pop(cid)
        if users.get(uid) == cid:
            del users[uid]
        if oid in users:
            push(users[oid], "onUserDisconnected", cid, user(uid))

def invoke(cid, inv):  # lock held
    if str(inv.get("H")).lower() != "chathub":
        raise ValueError("unknown hub")
    method, a = str(inv.get("M")).lower(), inv.get("A") or []
    if method == "connect":
        uid, oid = map(str, a)
        who[cid], users[uid] = (uid, oid), cid
        kept = [{"Message": t} for t in offline.pop(uid, [])]
        push(cid, "onConnected", cid, user(uid), user(oid), oid in users, kept)
        if oid in users:
            push(users[oid], "onNewUserConnected", cid, user(uid))
    elif method == "sendprivatemessage":
        to, msg = str(a[0]), a[1]
        if cid not in who:
            raise ValueError("call Connect first")
        push(cid, "onReceivePrivateMessage", 0, num(who[cid][0]), msg)
        if to in users:
            push(users[to], "onReceivePrivateMessage", 1, num(to), msg)
        else:
            offline.setdefault(to, []).append(msg)
    else:
        raise ValueError("unknown method")

def signalr(ep, q):  # lock held
    tok = q.get("connectionToken", "")
    c = conns.get(tok)
    if ep == "negotiate":
        cid = str(uuid.uuid4())
        conns[cid] = Conn()
        return dict(
            Url="/signalr", ConnectionToken=cid, ConnectionId=cid, KeepAliveTimeout=None,
            DisconnectTimeout=30.0, ConnectionTimeout=20.0, TryWebSockets=False,
            ProtocolVersion="1.5", TransportConnectTimeout=5.0, LongPollDelay=0.0)
    if ep == "abort":
        drop(tok)
        return b""
    if not c:  # unknown or dropped connection
        return {"C": "0", "M": [], "D": 1} if ep == "poll" else None
    if ep == "connect":
        return {"C": str(c.n), "S": 1, "M": []}
    if ep == "start":
        return {"Response": "started"}
    if ep == "poll":
        c.polling += 1
        c.seen = time.time()
        c.cv.wait_for(lambda: c.q or tok not in conns, 20)
        res, c.q = {"C": str(c.n), "M": c.q}, []
        c.polling -= 1
        c.seen = time.time()
        if tok not in conns:
            res["D"] = 1
        return res
    if ep == "send":
        i, res = "", {"R": None}
        try:
            inv = json.loads(q.get("data", ""))
            i = str(inv.get("I", ""))
            invoke(tok, inv)
        except Exception as e:
            res = {"E": str(e) or repr(e)}
        return dict(res, I=i)

def reaper():  # drop connections that have not polled for more than 30 s
    while True:
        time.sleep(5)
        with lock:
            for cid, c in list(conns.items()):
                if not c.polling and time.time() - c.seen > 30:
                    drop(cid)

class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def reply(self, code, body, ctype="application/json; charset=utf-8"):
        body = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        u = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        q = parse_qs(u.query + "&" + body.decode("utf-8", "replace"))  # query + form
        q = {k: v[0] for k, v in q.items()}
        path = u.path.rstrip("/").lower()
        res, code = None, q.get("code", "")
        if path == "/user/weixin/appauthorize":
            res = {"success": bool(code)}
            if code:
                res["openId"] = "o" + hashlib.sha256(code.encode()).hexdigest()[:16]
        elif path == "/user/weixin/appauthorizelogin":
            page = "<html><body><p>Signed in: %s</p></body></html>"
            page %= html.escape(q.get("openId", ""))
            return self.reply(200, page.encode(), "text/html; charset=utf-8")
        elif path.startswith("/signalr/"):
            with lock:
                res = signalr(path.rsplit("/", 1)[-1], q)
        if res is None:
            return self.reply(404, {"Error": "not found"})
        self.reply(200, res)

    do_POST = do_GET

if __name__ == "__main__":
    threading.Thread(target=reaper, daemon=True).start()
    server = ThreadingHTTPServer(("127.0.0.1", 5000), Handler)
    server.daemon_threads = True
    server.serve_forever()
