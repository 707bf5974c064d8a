#!/usr/bin/python3
"""Stand-in for Supabase's server, for this machine only (not Supabase's code).

Answers the calls that the app's Supabase client (supabase-kt 2.4.2) makes: plain e-mail and
password accounts with opaque tokens under /auth/v1, and a small REST layer under /rest/v1 (select
and update with eq filters, insert, rpc) run against a real PostgreSQL. At start it loads its own
auth schema (auth.sql beside this file) and then the project's supabase/schema.sql.

Settings: SUPABASE_STANDIN_PORT (default 54321); the database is libpq's PGHOST, PGPORT, PGUSER
and PGDATABASE. Needs Debian's python3-psycopg2.
"""
import json
import os
import secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

import psycopg2
from psycopg2 import sql

HERE = os.path.dirname(os.path.abspath(__file__))
SCHEMAS = [os.path.join(HERE, "auth.sql"), os.path.join(HERE, "..", "..", "supabase", "schema.sql")]


class ApiError(Exception):
    def __init__(self, status, body):
        super().__init__(body)
        self.status, self.body = status, body


def auth_error(status, error, description):
    return ApiError(status, {"error": error, "error_description": description})


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def do_PATCH(self):
        self.handle_call("PATCH")

    def handle_call(self, method):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        body = json.loads(raw) if raw.strip() else None
        token = (self.headers.get("Authorization") or "").removeprefix("Bearer ").strip()
        conn = psycopg2.connect("")
        try:
            with conn, conn.cursor() as cur:
                status, result = route(cur, method, url.path, dict(parse_qsl(url.query)), body, token)
        except ApiError as e:
            status, result = e.status, e.body
        except psycopg2.Error as e:
            status, result = 400, {"message": str(e).strip(), "details": None, "hint": None, "code": e.pgcode}
        finally:
            conn.close()
        data = b"" if result is None else json.dumps(result).encode()
        self.send_response(status)
        if data:
            self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def route(cur, method, path, query, body, token):
    parts = path.strip("/").split("/")
    if parts[:2] == ["auth", "v1"]:
        return auth(cur, method, parts[2:], query, body or {}, token)
    if parts[:2] == ["rest", "v1"] and len(parts) >= 3:
        # auth.uid() reads the caller's id from this setting, as in Supabase.
        cur.execute("select set_config('request.jwt.claim.sub', coalesce("
                    "(select user_id::text from auth.sessions where access_token = %s), ''), true)", (token,))
        return rest(cur, method, parts[2:], query, body)
    raise ApiError(404, {"message": f"No route for {method} {path}", "details": None, "hint": None, "code": "404"})


def auth(cur, method, parts, query, body, token):
    call = (method, "/".join(parts), query.get("grant_type"))
    if call[:2] == ("POST", "signup"):
        email, password = body.get("email"), body.get("password")
        if not email or not password:
            raise auth_error(400, "validation_failed", "Email and password are required")
        cur.execute("select 1 from auth.users where email = %s", (email,))
        if cur.fetchone():
            raise auth_error(422, "user_already_exists", "User already registered")
        cur.execute("insert into auth.users (email, password) values (%s, crypt(%s, gen_salt('bf'))) returning id",
                    (email, password))
        return 200, new_session(cur, cur.fetchone()[0])
    if call == ("POST", "token", "password"):
        cur.execute("select id from auth.users where email = %s and password = crypt(%s, password)",
                    (body.get("email"), body.get("password") or ""))
        row = cur.fetchone()
        if not row:
            raise auth_error(400, "invalid_grant", "Invalid login credentials")
        return 200, new_session(cur, row[0])
    if call == ("POST", "token", "refresh_token"):
        cur.execute("delete from auth.sessions where refresh_token = %s returning user_id", (body.get("refresh_token"),))
        row = cur.fetchone()
        if not row:
            raise auth_error(400, "invalid_grant", "Invalid Refresh Token")
        return 200, new_session(cur, row[0])
    if call[:2] == ("POST", "logout"):
        cur.execute("delete from auth.sessions where access_token = %s", (token,))
        return 204, None
    if call[:2] == ("GET", "user"):
        cur.execute("select user_id from auth.sessions where access_token = %s", (token,))
        row = cur.fetchone()
        if not row:
            raise auth_error(401, "bad_jwt", "Invalid token")
        return 200, user_info(cur, row[0])
    raise auth_error(404, "not_found", "No such auth call")


def new_session(cur, user_id):
    access, refresh = secrets.token_urlsafe(32), secrets.token_urlsafe(32)
    cur.execute("insert into auth.sessions (access_token, refresh_token, user_id) values (%s, %s, %s)",
                (access, refresh, user_id))
    return {"access_token": access, "refresh_token": refresh, "expires_in": 3600, "token_type": "bearer",
            "user": user_info(cur, user_id)}


def user_info(cur, user_id):
    cur.execute("select id::text, email from auth.users where id = %s", (user_id,))
    uid, email = cur.fetchone()
    return {"id": uid, "aud": "authenticated", "role": "authenticated", "email": email}


def rest(cur, method, parts, query, body):
    if method == "POST" and parts[0] == "rpc":
        cur.execute(sql.SQL("select public.{}()").format(sql.Identifier(parts[1])))
        return 204, None
    table = sql.SQL("public.{}").format(sql.Identifier(parts[0]))
    where, values = filters(query)
    if method == "GET":
        cur.execute(sql.SQL("select coalesce(json_agg(t), '[]') from {} t").format(table) + where, values)
        return 200, cur.fetchone()[0]
    if method == "POST":
        rows = body if isinstance(body, list) else [body]
        cols = sql.SQL(", ").join(map(sql.Identifier, rows[0]))
        cur.execute(sql.SQL("insert into {0} ({1}) select {1} from json_populate_recordset(null::{0}, %s)")
                    .format(table, cols), (json.dumps(rows),))
        return 201, None
    if method == "PATCH":
        cols = sql.SQL(", ").join(map(sql.Identifier, body))
        cur.execute(sql.SQL("update {0} set ({1}) = (select {1} from json_populate_record(null::{0}, %s))")
                    .format(table, cols) + where, [json.dumps(body)] + values)
        return 204, None
    raise ApiError(405, {"message": f"{method} not supported", "details": None, "hint": None, "code": "405"})


def filters(query):
    conds, values = [], []
    for col, value in query.items():
        if col in ("select", "order", "limit", "columns"):
            continue
        op, _, operand = value.partition(".")
        if op != "eq":
            raise ApiError(400, {"message": f"Unsupported filter {op}", "details": None, "hint": None, "code": "PGRST100"})
        conds.append(sql.SQL("{} = %s").format(sql.Identifier(col)))
        values.append(operand)
    if not conds:
        return sql.SQL(""), values
    return sql.SQL(" where ") + sql.SQL(" and ").join(conds), values


def main():
    conn = psycopg2.connect("")
    with conn, conn.cursor() as cur:
        for path in SCHEMAS:
            with open(path) as f:
                cur.execute(f.read())
    conn.close()
    port = int(os.environ.get("SUPABASE_STANDIN_PORT", "54321"))
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()


if __name__ == "__main__":
    main()
