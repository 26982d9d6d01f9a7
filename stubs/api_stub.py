"""Stand-in for the merchant loyalty backend API (the real server can't be had).

Serves only the endpoints the app calls (dao/api/ApiService.kt), working on in-memory
state seeded from a JSON data file (default: data.json next to this script).
Standard library only. Listens on 127.0.0.1 only.

    python3 stubs/api_stub.py [--port N] [--data PATH]

--port 0 (the default) picks a free port. On start it prints one line
"LISTENING <port>" to stdout; requests are logged briefly to stderr.
"""
import argparse
import json
import os
import re
import secrets
import sys
import threading
import time
from datetime import datetime, timedelta
from decimal import Decimal, InvalidOperation, ROUND_HALF_UP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATE_FMT = "%Y-%m-%d %H:%M:%S"
CENT = Decimal("0.01")
LOCK = threading.Lock()
S = {}          # in-memory state (the data file's content)
TOKENS = {}     # token -> {"merchant_id", "expires"}
PORT = 0


class ApiError(Exception):
    def __init__(self, status, message, errors=None):
        super().__init__(message)
        self.status, self.message, self.errors = status, message, errors


def now():
    return datetime.now().strftime(DATE_FMT)


def expired(date_str):
    return bool(date_str) and date_str < now()


def money(value):
    return str(Decimal(value).quantize(CENT, ROUND_HALF_UP))


def dec(value):
    """Parses a request number (JSON number or numeric string); None when absent or invalid."""
    if value is None or isinstance(value, bool):
        return None
    try:
        return Decimal(str(value))
    except InvalidOperation:
        return None


def find(table, item_id):
    return next((r for r in S[table] if r["id"] == item_id), None)


def next_id(table):
    return max((r["id"] for r in S[table]), default=0) + 1


def metadata(ctx):
    return {"authentication": ctx["merchant"] is not None,
            "cdn": "http://127.0.0.1:%d/cdn/" % PORT,
            "timestamp": now(),
            "currency": S["app_config"].get("currency")}


def invalid(field, message, status=422):
    raise ApiError(status, message, {field: [message]})


# ---------------------------------------------------------------- lookups within the merchant's entity

def entity_id(ctx):
    return ctx["merchant"]["entity_id"]


def member_by_qr(qr):
    member = next((m for m in S["members"] if qr and m["qr_code"] == qr), None)
    if member is None:
        raise ApiError(404, "Member not found")
    return member


def entity_voucher(ctx, voucher_id):
    v = find("vouchers", voucher_id)
    return v if v and v["entity_id"] == entity_id(ctx) else None


def entity_entitlement(ctx, ent_id):
    e = find("entitlements", ent_id)
    return e if e and e["entity_id"] == entity_id(ctx) else None


def member_vouchers(ctx, member_id, voucher_type=None):
    out = []
    for mv in S["member_vouchers"]:
        v = entity_voucher(ctx, mv["voucher_id"])
        if mv["member_id"] == member_id and v and voucher_type in (None, v["voucher_type"]):
            out.append((mv, v))
    return out


def member_voucher(ctx, mv_id):
    mv = find("member_vouchers", mv_id)
    v = mv and entity_voucher(ctx, mv["voucher_id"])
    if not v:
        raise ApiError(404, "Member voucher not found")
    return mv, v


def member_entitlement(ctx, me_id):
    me = find("member_entitlements", me_id)
    e = me and entity_entitlement(ctx, me["entitlement_id"])
    if not e:
        raise ApiError(404, "Member entitlement not found")
    return me, e


def member_programs(ctx, member_id):
    out = []
    for mp in S["member_programs"]:
        p = find("programs", mp["program_id"])
        if mp["member_id"] == member_id and p["entity_id"] == entity_id(ctx):
            out.append((mp, p))
    return out


# ---------------------------------------------------------------- JSON views (keys of the app's models)

def merchant_json(m):
    e = find("entities", m["entity_id"])
    return {"id": m["id"], "entity_id": m["entity_id"], "username": m["username"],
            "permission": m["permission"], "entity": {"id": e["id"], "name": e["name"], "logo": e["logo"]}}


def voucher_json(v):
    keys = ("id", "name", "description", "image", "bill_point_percentage", "pos_reference", "status",
            "value", "partial_redemption", "voucher_type")
    return {k: v[k] for k in keys}


def entitlement_json(e):
    return {k: e[k] for k in ("id", "name", "description", "image", "pos_reference", "status")}


def program_json(p):
    vs = [find("vouchers", i) for i in p["voucher_ids"]]
    pts = [v for v in vs if v["voucher_type"] == "Points"]
    vals = [v for v in vs if v["voucher_type"] == "Value"]
    keys = ("id", "name", "description", "price", "free", "discount", "validity_days", "member_self_activation",
            "show_on_mobile", "member_self_enrollment", "program_image")
    out = {k: p[k] for k in keys}
    out.update({"vouchers_count": len(vals), "points_count": len(pts), "entitlements_count": len(p["entitlement_ids"]),
                "total_value": money(sum(Decimal(v["value"]) for v in vals)),
                "total_points": money(sum(Decimal(v["value"]) for v in pts))})
    return out


def member_program_json(mp, p):
    def balance(vtype):
        return money(sum((Decimal(mv["balance"]) for mv in S["member_vouchers"]
                          if mv["member_program_id"] == mp["id"] and not expired(mv["expiry_date"])
                          and find("vouchers", mv["voucher_id"])["voucher_type"] == vtype), Decimal(0)))
    out = {k: mp[k] for k in ("id", "member_id", "program_id", "price", "discount", "start_time", "end_time",
                              "status", "payment_ref", "notes", "payment_amount")}
    out.update({
        "voucher_balance": balance("Value"), "points_balance": balance("Points"),
        "entitlements_count": sum(1 for me in S["member_entitlements"] if me["member_program_id"] == mp["id"]
                                  and not me["used"] and not expired(me["expiry_date"])),
        "is_expired": expired(mp["end_time"]),
        "program": program_json(p),
        "invoices": [dict(i) for i in S["invoices"] if i["member_program_id"] == mp["id"]]})
    return out


def member_json(ctx, m):
    country, nationality = find("countries", m["country_id"]), find("countries", m["nationality"])
    out = {k: m[k] for k in ("id", "first_name", "last_name", "email", "date_of_birth", "gender", "mobile",
                             "country_id", "nationality", "profile_status")}
    out.update({"salutation_text": m.get("salutation_text"),
                "gender_text": {1: "Male", 2: "Female"}.get(m["gender"]),
                "country_text": country and country["name"],
                "nationality_text": nationality and nationality["name"],
                "member_programs": {"data": [member_program_json(mp, p) for mp, p in member_programs(ctx, m["id"])]}})
    return out


def member_brief(member_id):
    m = find("members", member_id)
    return {"id": m["id"], "salutation_text": m.get("salutation_text"),
            "first_name": m["first_name"], "last_name": m["last_name"]}


def voucher_txn_json(t):
    mv = find("member_vouchers", t["member_voucher_id"])
    v = find("vouchers", mv["voucher_id"])
    return {"id": t["id"], "member_voucher_id": mv["id"], "member_id": mv["member_id"],
            "bill_amount": t["bill_amount"], "points": t["points"], "type": t["type"], "status": t["status"],
            "notes": t["notes"], "pos_reference": v["pos_reference"], "redeeming_device_id": None,
            "created_at": t["created_at"], "updated_at": t["updated_at"], "voucher_id": v["id"],
            "voucher": voucher_json(v), "member": member_brief(mv["member_id"])}


def entitlement_txn_json(t):
    me = find("member_entitlements", t["member_entitlement_id"])
    e = find("entitlements", me["entitlement_id"])
    return {"id": t["id"], "member_entitlement_id": me["id"], "member_id": me["member_id"],
            "pos_reference": e["pos_reference"], "notes": t["notes"], "redeeming_device_id": None,
            "created_at": t["created_at"], "updated_at": t["updated_at"], "entitlement_id": e["id"],
            "entitlement": {k: e[k] for k in ("name", "description", "image", "pos_reference", "status")},
            "member": member_brief(me["member_id"])}


def newest_first(rows):
    return sorted(rows, key=lambda r: (r["created_at"], r["id"]), reverse=True)


def add_voucher_txn(mv, bill_amount, points, ttype, status, notes):
    stamp = now()
    t = {"id": next_id("voucher_transactions"), "member_voucher_id": mv["id"], "bill_amount": money(bill_amount),
         "points": money(points), "type": ttype, "status": status, "notes": notes,
         "created_at": stamp, "updated_at": stamp}
    S["voucher_transactions"].append(t)
    return t


# ---------------------------------------------------------------- endpoints

def login(ctx):
    b = ctx["body"]
    m = next((m for m in S["merchants"] if m["username"] == b.get("username")
              and m["password"] == b.get("password")), None)
    if m is None:
        raise ApiError(401, "Invalid username or password")
    token = secrets.token_hex(24)
    TOKENS[token] = {"merchant_id": m["id"], "expires": time.time() + S["token_lifetime_seconds"]}
    return 200, {"data": {"merchant": merchant_json(m), "token": token}, "metadata": metadata(ctx)}


def refresh(ctx):
    old = ctx["body"].get("token")
    session = TOKENS.pop(old, None) if old else None
    if session is None:
        raise ApiError(401, "Session expired. Please login again.")
    token = secrets.token_hex(24)
    TOKENS[token] = {"merchant_id": session["merchant_id"], "expires": time.time() + S["token_lifetime_seconds"]}
    return 200, {"new_token": token}


def app_config(ctx):
    return 200, {"data": dict(S["app_config"]), "metadata": metadata(ctx)}


def profile(ctx):
    return 200, {"data": merchant_json(ctx["merchant"]), "metadata": metadata(ctx)}


def validate_member(ctx):
    member = member_by_qr(ctx["body"].get("qr_code"))
    return 200, {"data": {"member": member_json(ctx, member)}, "metadata": metadata(ctx)}


def validate_email(ctx):
    email = (ctx["body"].get("email") or "").strip().lower()
    if email and any((m["email"] or "").lower() == email for m in S["members"]):
        return 200, {"message": "Email already registered"}
    raise ApiError(404, "Email not found")


def member_programs_list(ctx, member_id):
    if not find("members", member_id):
        raise ApiError(404, "Member not found")
    return 200, {"data": [member_program_json(mp, p) for mp, p in member_programs(ctx, member_id)],
                 "metadata": metadata(ctx)}


def activate(ctx, mp_id):
    b = ctx["body"]
    mp = find("member_programs", mp_id)
    p = mp and find("programs", mp["program_id"])
    if not p or p["entity_id"] != entity_id(ctx):
        raise ApiError(404, "Member program not found")
    if mp["status"]:
        raise ApiError(422, "This program is already active")
    member = find("members", mp["member_id"])
    email = (b.get("email") or "").strip()
    if email:
        if b.get("email_confirmation") and b["email_confirmation"].strip() != email:
            invalid("email", "The email confirmation does not match.")
        if any(m["id"] != member["id"] and (m["email"] or "").lower() == email.lower() for m in S["members"]):
            invalid("email", "The email has already been taken.")
    invoices = [i for i in S["invoices"] if i["member_program_id"] == mp["id"]]
    amount = dec(b.get("payment_amount"))
    paid = b.get("payment_method") or b.get("payment_ref") or (amount is not None and amount > 0)
    if not p["free"] and not paid and not any(i["payment_status"] == 1 for i in invoices):
        invalid("payment_method", "Payment details are required to activate this program.")
    if not p["free"] and paid:
        invoice = next((i for i in invoices if i["payment_status"] == 2), None)
        if invoice is None:  # no pending invoice: record the payment on a new one
            total = Decimal(mp["price"]) - Decimal(mp["discount"])
            invoice = {"id": next_id("invoices"), "member_id": member["id"], "program_id": p["id"],
                       "member_program_id": mp["id"], "payment_status": 2, "payment_ref": None,
                       "payment_method": None, "transaction_no": "INV-%06d" % next_id("invoices"),
                       "auth_code": None, "status": 1, "amount": money(total), "vat": money(total * Decimal("0.05"))}
            S["invoices"].append(invoice)
        invoice.update({"payment_status": 1, "payment_method": b.get("payment_method"),
                        "payment_ref": b.get("payment_ref"),
                        "amount": money(amount) if amount is not None else invoice["amount"]})
        mp.update({"payment_ref": invoice["payment_ref"], "payment_amount": invoice["amount"]})
    for key in ("first_name", "last_name", "date_of_birth", "gender", "mobile", "country_id", "nationality"):
        if b.get(key) is not None:
            member[key] = b[key]
    if email:
        member["email"] = email
    member["profile_status"] = 2
    start = datetime.now()
    mp.update({"status": True, "start_time": start.strftime(DATE_FMT),
               "end_time": (start + timedelta(days=p["validity_days"] or 365)).strftime(DATE_FMT)})
    return 200, {"message": "Your Membership have been activated"}


def countries(ctx):
    return 200, {"data": [dict(c) for c in S["countries"]], "metadata": metadata(ctx)}


def voucher_info(mv, v):
    return {"id": mv["id"], "voucher_id": v["id"], "member_voucher_number": mv["member_voucher_number"],
            "name": v["name"], "description": v["description"], "partial_redemption": v["partial_redemption"],
            "balance": mv["balance"], "image": v["image"], "created_at": mv["created_at"],
            "expiry_date": mv["expiry_date"], "is_expired": expired(mv["expiry_date"])}


def rewards(ctx):
    member = member_by_qr(ctx["body"].get("qr_code"))
    def usable(vtype):  # spent vouchers (balance 0) are left out: nothing to redeem
        return [voucher_info(mv, v) for mv, v in member_vouchers(ctx, member["id"], vtype)
                if Decimal(mv["balance"]) > 0]
    ents = []
    for me in S["member_entitlements"]:
        e = entity_entitlement(ctx, me["entitlement_id"])
        if me["member_id"] == member["id"] and e and not me["used"]:
            ents.append({"id": me["id"], "member_entitlement_id": me["id"], "entitlement_id": e["id"],
                         "name": e["name"], "description": e["description"], "image": e["image"],
                         "expiry_date": me["expiry_date"], "is_expired": 1 if expired(me["expiry_date"]) else 0})
    return 200, {"data": {"points": usable("Points"), "vouchers": usable("Value"), "entitlements": ents},
                 "metadata": metadata(ctx)}


def points(ctx):
    member = member_by_qr(ctx["body"].get("qr_code"))
    data = [{"id": mv["id"], "voucher_id": v["id"], "name": v["name"], "description": v["description"],
             "image": v["image"], "balance": mv["balance"], "expiry_date": mv["expiry_date"]}
            for mv, v in member_vouchers(ctx, member["id"], "Points")]
    return 200, {"data": data, "metadata": metadata(ctx)}


def validate_voucher(ctx):
    member = member_by_qr(ctx["body"].get("qr_code"))
    mv = next((mv for mv, v in member_vouchers(ctx, member["id"]) if v["id"] == ctx["body"].get("voucher_id")), None)
    if mv is None:
        raise ApiError(404, "Voucher not found for this member")
    return 200, {"data": {"member_voucher_id": mv["id"]}, "metadata": metadata(ctx)}


def entity_vouchers(ctx):
    vtype = (ctx["query"].get("type") or [""])[0].capitalize()
    if vtype and vtype not in ("Points", "Value"):
        invalid("type", "The selected type is invalid.")
    data = [voucher_json(v) for v in S["vouchers"]
            if v["entity_id"] == entity_id(ctx) and vtype in ("", v["voucher_type"])]
    return 200, {"data": data, "metadata": metadata(ctx)}


def entity_voucher_detail(ctx, voucher_id):
    v = entity_voucher(ctx, voucher_id)
    if not v:
        raise ApiError(404, "Voucher not found")
    return 200, {"data": voucher_json(v), "metadata": metadata(ctx)}


def entity_entitlements(ctx):
    data = [entitlement_json(e) for e in S["entitlements"] if e["entity_id"] == entity_id(ctx)]
    return 200, {"data": data, "metadata": metadata(ctx)}


def entity_entitlement_detail(ctx, ent_id):
    e = entity_entitlement(ctx, ent_id)
    if not e:
        raise ApiError(404, "Entitlement not found")
    return 200, {"data": entitlement_json(e), "metadata": metadata(ctx)}


def redeem_voucher(ctx, mv_id):
    mv, v = member_voucher(ctx, mv_id)
    amount, balance = dec(ctx["body"].get("amount")), Decimal(mv["balance"])
    if expired(mv["expiry_date"]):
        invalid("id", "This voucher has expired.")
    if amount is None or amount <= 0:
        invalid("amount", "The amount must be greater than 0.")
    if amount > balance:
        invalid("amount", "The amount may not be greater than the balance (%s)." % mv["balance"])
    if not v["partial_redemption"] and amount != balance:
        invalid("amount", "This voucher must be redeemed in full (%s)." % mv["balance"])
    mv["balance"] = money(balance - amount)
    add_voucher_txn(mv, amount, -amount, "debit", "Redeemed", ctx["body"].get("notes"))
    return 200, {"message": "Voucher redeemed successfully"}


def redeem_entitlement(ctx, me_id):
    me, e = member_entitlement(ctx, me_id)
    if me["used"]:
        invalid("id", "This entitlement has already been redeemed.")
    if expired(me["expiry_date"]):
        invalid("id", "This entitlement has expired.")
    me["used"] = True
    stamp = now()
    S["entitlement_transactions"].append({"id": next_id("entitlement_transactions"), "member_entitlement_id": me["id"],
                                          "notes": ctx["body"].get("notes"), "created_at": stamp, "updated_at": stamp})
    return 200, {"message": "Entitlement redeemed successfully"}


def assign_points(ctx, mv_id):
    mv, v = member_voucher(ctx, mv_id)
    amount = dec(ctx["body"].get("amount"))
    if v["voucher_type"] != "Points":
        invalid("id", "Points can only be assigned to a points voucher.")
    if expired(mv["expiry_date"]):
        invalid("id", "This voucher has expired.")
    if amount is None or amount <= 0:
        invalid("amount", "The amount must be greater than 0.")
    # points = bill amount x bill_point_percentage / 100, rounded half-up to 2 decimals
    pts = (amount * Decimal(v["bill_point_percentage"] or 0) / 100).quantize(CENT, ROUND_HALF_UP)
    mv["balance"] = money(Decimal(mv["balance"]) + pts)
    t = add_voucher_txn(mv, amount, pts, "credit", "Active", ctx["body"].get("notes"))
    return 200, {"message": "%s points assigned" % money(pts), "data": voucher_txn_json(t), "metadata": metadata(ctx)}


def scoped_voucher_txn(ctx, txn_id):
    t = find("voucher_transactions", txn_id)
    if not t or not entity_voucher(ctx, find("member_vouchers", t["member_voucher_id"])["voucher_id"]):
        raise ApiError(404, "Transaction not found")
    return t


def scoped_entitlement_txn(ctx, txn_id):
    t = find("entitlement_transactions", txn_id)
    if not t or not entity_entitlement(ctx, find("member_entitlements", t["member_entitlement_id"])["entitlement_id"]):
        raise ApiError(404, "Transaction not found")
    return t


def voucher_transactions(ctx):
    rows = [t for t in S["voucher_transactions"]
            if entity_voucher(ctx, find("member_vouchers", t["member_voucher_id"])["voucher_id"])]
    return 200, {"data": [voucher_txn_json(t) for t in newest_first(rows)], "metadata": metadata(ctx)}


def entitlement_transactions(ctx):
    rows = [t for t in S["entitlement_transactions"]
            if entity_entitlement(ctx, find("member_entitlements", t["member_entitlement_id"])["entitlement_id"])]
    return 200, {"data": [entitlement_txn_json(t) for t in newest_first(rows)], "metadata": metadata(ctx)}


def revert_transaction(ctx, txn_id):
    t = scoped_voucher_txn(ctx, txn_id)
    if t["status"] not in ("Active", "Redeemed"):
        invalid("id", "This transaction has already been reverted.")
    mv = find("member_vouchers", t["member_voucher_id"])
    new_balance = Decimal(mv["balance"]) - Decimal(t["points"])
    if new_balance < 0:
        invalid("id", "The balance is too low to revert this transaction.")
    mv["balance"] = money(new_balance)
    t.update({"status": "Reverted", "updated_at": now()})
    # the reversing transaction is marked "Reverted" too, so it cannot itself be reverted
    new = add_voucher_txn(mv, Decimal(t["bill_amount"]), -Decimal(t["points"]),
                          "debit" if t["type"] == "credit" else "credit", "Reverted",
                          "Reversal of transaction #%d" % t["id"])
    return 200, {"message": "Transaction reverted",
                 "data": {"new_transaction": voucher_txn_json(new), "reverted_transaction": voucher_txn_json(t)},
                 "metadata": metadata(ctx)}


def update_voucher_txn(ctx, txn_id):
    t = scoped_voucher_txn(ctx, txn_id)
    t.update({"notes": ctx["body"].get("notes"), "updated_at": now()})
    return 200, {"message": "Transaction updated", "data": voucher_txn_json(t), "metadata": metadata(ctx)}


def update_entitlement_txn(ctx, txn_id):
    t = scoped_entitlement_txn(ctx, txn_id)
    t.update({"notes": ctx["body"].get("notes"), "updated_at": now()})
    return 200, {"message": "Transaction updated", "data": entitlement_txn_json(t), "metadata": metadata(ctx)}


# (method, path regex, handler, needs a bearer token)
ROUTES = [
    ("POST", r"auth/login", login, False),
    ("POST", r"auth/refresh", refresh, False),
    ("GET", r"app-config", app_config, False),  # fetched on the splash screen, before any login
    ("GET", r"profile", profile, True),
    ("POST", r"members/validate", validate_member, True),
    ("POST", r"members/validate-email", validate_email, True),
    ("POST", r"member-programs/(\d+)/activate", activate, True),
    ("GET", r"members/(\d+)/programs", member_programs_list, True),
    ("GET", r"countries", countries, True),
    ("POST", r"rewards", rewards, True),
    ("POST", r"points", points, True),
    ("POST", r"members/validate-voucher", validate_voucher, True),
    ("GET", r"entity/vouchers", entity_vouchers, True),
    ("GET", r"entity/vouchers/(\d+)", entity_voucher_detail, True),
    ("GET", r"entity/entitlements", entity_entitlements, True),
    ("GET", r"entity/entitlements/(\d+)", entity_entitlement_detail, True),
    ("POST", r"member-vouchers/(\d+)/redeem", redeem_voucher, True),
    ("POST", r"member-entitlements/(\d+)/redeem", redeem_entitlement, True),
    ("POST", r"member-vouchers/(\d+)/assign-points", assign_points, True),
    ("GET", r"transactions/vouchers", voucher_transactions, True),
    ("GET", r"transactions/entitlements", entitlement_transactions, True),
    ("POST", r"transactions/vouchers/(\d+)/revert", revert_transaction, True),
    ("PUT", r"transactions/vouchers/(\d+)", update_voucher_txn, True),
    ("PUT", r"transactions/entitlements/(\d+)", update_entitlement_txn, True),
]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def handle_any(self):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        try:
            with LOCK:
                status, payload = self.dispatch(url, raw)
        except ApiError as e:
            status, payload = e.status, {"message": e.message}
            if e.errors:
                payload["errors"] = e.errors
        except Exception as e:  # a request the stub cannot handle (e.g. wrong JSON types)
            sys.stderr.write("api_stub: error: %r\n" % e)
            status, payload = 500, {"message": "Something went wrong. Try again"}
        body = json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def dispatch(self, url, raw):
        if S.get("app_status", "active") != "active":
            raise ApiError(503, "App status is in-active, Contact administrator")
        path = url.path.strip("/")
        matches = [(r, m) for r in ROUTES for m in [re.fullmatch(r[1], path)] if m]
        if not matches:
            raise ApiError(404, "Not found")
        route = next(((r, m) for r, m in matches if r[0] == self.command), None)
        if route is None:
            raise ApiError(405, "Method not allowed")
        (_, _, handler, needs_auth), match = route
        ctx = {"merchant": None, "query": parse_qs(url.query), "body": {}}
        auth = self.headers.get("Authorization") or ""
        session = TOKENS.get(auth[7:].strip()) if auth.startswith("Bearer ") else None
        if session and session["expires"] > time.time():
            ctx["merchant"] = find("merchants", session["merchant_id"])
        elif needs_auth:
            raise ApiError(401, "Session expired. Please login again.")
        if raw:
            if "application/x-www-form-urlencoded" in (self.headers.get("Content-Type") or ""):
                ctx["body"] = {k: v[0] for k, v in parse_qs(raw.decode()).items()}
            else:
                try:
                    ctx["body"] = json.loads(raw)
                except ValueError:
                    raise ApiError(422, "The request body is not valid JSON")
                if not isinstance(ctx["body"], dict):
                    raise ApiError(422, "The request body must be a JSON object")
        return handler(ctx, *(int(g) for g in match.groups()))

    do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = handle_any

    def log_message(self, fmt, *args):
        sys.stderr.write("api_stub: %s\n" % (fmt % args))


def main():
    global PORT
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        S.update(json.load(f))
    S.setdefault("token_lifetime_seconds", 3600)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    PORT = server.server_address[1]
    print("LISTENING %d" % PORT, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
