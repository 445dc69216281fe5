#!/usr/bin/env python3
"""Stand-in for the school's CBE Server, used for development and tests.

Answers the app's HttpManager protocol (form-encoded POST to "/" with the
fields tag, state, flag, session, data) from the data in cbe_data.json,
which sits beside this script. Standard library only.

Start:  python3 stubs/cbe_server.py [port]     (default port 8104, 127.0.0.1)
It prints one line "CBE stand-in listening on http://127.0.0.1:<port>/"
when ready. Hand-outs made by InitUjianOffline are kept in memory only.
"""
import base64
import hashlib
import json
import os
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "cbe_data.json")
JENIS = {"PilihanGanda": 1, "Essay": 2}


def png_b64(width, height, rgb):
    """Solid-colour RGB PNG, returned as standard base64 text."""
    def chunk(tag, payload):
        return (struct.pack(">I", len(payload)) + tag + payload
                + struct.pack(">I", zlib.crc32(tag + payload) & 0xFFFFFFFF))
    raw = (b"\x00" + bytes(rgb) * width) * height
    png = (b"\x89PNG\r\n\x1a\n"
           + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
           + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))
    return base64.b64encode(png).decode("ascii")


def colour(kind, id_soal):
    """Placeholder colour derived from the kind of image and the question id."""
    return hashlib.md5(("%s:%d" % (kind, id_soal)).encode("ascii")).digest()[:3]


class Store:
    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            d = json.load(f)
        self.school = d["school"]
        self.users = {u["UserId"]: u for u in d["users"]}
        self.exams = d["exams"]
        self.logo = png_b64(48, 48, self.school["LogoColor"])
        self.images = {}
        for e in self.exams:
            for q in e["Soal"]:
                i = q["IdSoal"]
                self.images[i] = (png_b64(64, 48, colour("soal", i)),
                                  png_b64(32, 24, colour("thumb", i)),
                                  png_b64(64, 48, colour("penjelasan", i)))
        self.handed_out = set()  # IdUjianSerta handed out by InitUjianOffline
        self.lock = threading.Lock()


class Refuse(Exception):
    """Answer with Status "0" and the message as Data."""


def parse_json(text, what):
    try:
        value = json.loads(text)
    except ValueError:
        raise Refuse("%s tidak valid" % what)
    if not isinstance(value, dict):
        raise Refuse("%s tidak valid" % what)
    return value


def get_int(d, key):
    try:
        return int(d.get(key, 0) or 0)
    except (TypeError, ValueError):
        raise Refuse("Nilai %s tidak valid" % key)


def find_exam(store, user, d):
    """The session user's exam named by IdUjianSerta/IdUjian/IdRemedUjian."""
    serta = get_int(d, "IdUjianSerta")
    for e in store.exams:
        if e["IdUjianSerta"] == serta:
            if (e["UserId"] != user or e["IdUjian"] != get_int(d, "IdUjian")
                    or e["IdRemedUjian"] != get_int(d, "IdRemedUjian")):
                raise Refuse("Ujian ini bukan milik pengguna %s" % user)
            return e
    raise Refuse("Ujian tidak ditemukan")


def handle(store, state, session_text, data_text):
    """Return the Data string of a Status "1" answer, or raise Refuse."""
    school = store.school
    if state == "Test":
        return store.logo
    data = parse_json(data_text or "{}", "Data permintaan")
    if state == "Login":
        user = store.users.get(str(data.get("UserId") or ""))
        if user is None or user["Password"] != data.get("Password"):
            raise Refuse("User ID atau password salah")
        return json.dumps({"UserId": user["UserId"], "Info": school["DbId"]})
    if state not in ("Reserved1", "CheckAllowUjianOffline", "InitUjianOffline", "RequestSoal"):
        raise Refuse("Perintah tidak dikenal")
    if not session_text:
        raise Refuse("Sesi kosong, silakan login kembali")
    session = parse_json(session_text, "Sesi")
    user = session.get("UserId")
    if user not in store.users:
        raise Refuse("Sesi tidak dikenal")
    if session.get("Info") != school["DbId"]:
        raise Refuse("Sesi bukan untuk sekolah ini")

    if state == "Reserved1":
        kind = get_int(data, "IdTingkat")
        if kind not in (1, 2):
            raise Refuse("Jenis ujian tidak dikenal")
        rows = [{"IdUjian": e["IdUjian"], "IdUjianSerta": e["IdUjianSerta"],
                 "IdRemedUjian": e["IdRemedUjian"], "IdJadwalUjian": e["IdJadwalUjian"],
                 "StatusUjian": e["StatusUjian"], "JumlahSoal": len(e["Soal"]),
                 "Judul": e["Judul"], "UjianOfflineDownloadStatus": e["UjianOfflineDownloadStatus"],
                 "UjianInfo": e["UjianInfo"], "Pelajaran": e["Pelajaran"],
                 "JadwalInfo": e["JadwalInfo"]}
                for e in store.exams if e["UserId"] == user and e["Kind"] == kind]
        return json.dumps(rows) if rows else ""

    if state == "CheckAllowUjianOffline":
        try:
            e = find_exam(store, user, data)
        except Refuse as why:
            return json.dumps(["0", str(why)])
        with store.lock:
            given = e["IdUjianSerta"] in store.handed_out
        if given or e["UjianOfflineDownloadStatus"] == 1:
            return json.dumps(["0", "Soal ujian ini sudah di download di perangkat lain"])
        if e["StatusUjian"] == 1:
            return json.dumps(["0", "Ujian ini sudah selesai dikerjakan"])
        return json.dumps(["1", "Soal ujian ini boleh di download"])

    if state == "InitUjianOffline":
        e = find_exam(store, user, data)
        with store.lock:
            store.handed_out.add(e["IdUjianSerta"])
        return json.dumps({
            "Info": {"IdUjian": e["IdUjian"], "IdRemedUjian": e["IdRemedUjian"],
                     "IdUjianSerta": e["IdUjianSerta"], "IdPelajaran": e["IdPelajaran"]},
            "LsSoalUjian": [q["IdSoal"] for q in e["Soal"]],
            "DcSoalUjian": {str(q["IdSoal"]): {"Jenis": q["Jenis"], "NJawaban": q["NJawaban"]}
                            for q in e["Soal"]}})

    # RequestSoal
    serta, id_soal = get_int(data, "IdUjianSerta"), get_int(data, "IdSoal")
    exam = next((e for e in store.exams if e["IdUjianSerta"] == serta), None)
    if exam is None or exam["UserId"] != user:
        raise Refuse("Ujian tidak ditemukan untuk pengguna %s" % user)
    q = next((q for q in exam["Soal"] if q["IdSoal"] == id_soal), None)
    if q is None:
        raise Refuse("Soal %d tidak dikenal pada ujian ini" % id_soal)
    soal, thumb, penjelasan = store.images[id_soal]
    return json.dumps({
        "IdSoal": id_soal, "Jenis": JENIS[q["Jenis"]], "Bobot": q["Bobot"],
        "JenisEssay": q["JenisEssay"], "Departemen": school["Departemen"],
        "IdPelajaran": exam["IdPelajaran"], "Pelajaran": exam["Pelajaran"],
        "IdTingkat": exam["IdTingkat"], "Tingkat": exam["Tingkat"],
        "IdSemester": exam["IdSemester"], "Semester": exam["Semester"],
        "IdKategori": q["IdKategori"], "Kategori": q["Kategori"],
        "IdIndikator": q["IdIndikator"], "Indikator": q["Indikator"],
        "IdTema": q["IdTema"], "Tema": q["Tema"], "NJawaban": q["NJawaban"],
        "Soal": soal, "SoalThumb": thumb, "Penjelasan": penjelasan})


class Handler(BaseHTTPRequestHandler):
    store = None

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = parse_qs(self.rfile.read(length).decode("utf-8", "replace"), keep_blank_values=True)
        field = lambda name: form.get(name, [""])[0]
        try:
            if self.path.split("?")[0] != "/":
                raise Refuse("Alamat tidak dikenal")
            status, text = "1", handle(self.store, field("state"), field("session"), field("data"))
        except Refuse as why:
            status, text = "0", str(why)
        body = json.dumps({"Status": status, "Data": text,
                           "Checksum": hashlib.md5(text.encode("utf-8")).hexdigest()},
                          ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8104
    Handler.store = Store(DATA_FILE)
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("CBE stand-in listening on http://127.0.0.1:%d/" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
