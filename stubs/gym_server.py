#!/usr/bin/env python3
"""Stand-in for the gym platform's web services (the real server can't be had here).

Serves the methods that the app calls, at BASE/<script>.php?method=<name>, computing every answer
from the data in memory, seeded from gym_data.json beside this file, and printing each change.
Start: python3 stubs/gym_server.py PORT   (listens on 127.0.0.1; tokens last until it stops)
"""
import datetime, json, os, secrets, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DB = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "gym_data.json"), encoding="utf-8"))
TOKENS = {}  # access token -> numFuncionario
NOTIFICATIONS = []
LOCK = threading.Lock()


class Refused(Exception):
    def __init__(self, title, message):
        super().__init__(message)
        self.title, self.message = title, message


def log(text):
    print("[stub] " + text, flush=True)


def number(value):
    try:
        return int(value)
    except (TypeError, ValueError):
        return None


def client(num):
    client = next((c for c in DB["clients"] if c["numSocio"] == number(num)), None)
    if client is None:
        raise Refused("Sócio desconhecido", "Não existe nenhum sócio com o número %s." % num)
    return client


def employee_name(num):
    return next((e["nome"] for e in DB["employees"] if e["numFuncionario"] == number(num)), "")


def row_with(key, value):
    row = next((r for r in DB["rows"] if value and r[key] == number(value)), None)
    if row is None:
        raise Refused("Reserva inexistente", "A reserva %s já não existe." % value)
    return row


def next_id(key):
    return max([r[key] for r in DB["rows"]] + [0]) + 1


def login(body):
    employee = next((e for e in DB["employees"] if e["email"] == body.get("email") and e["password"] == body.get("password")), None)
    if employee is None:
        raise Refused("Login inválido", "O email ou a palavra-passe estão errados.")
    token = secrets.token_hex(16)
    TOKENS[token] = employee["numFuncionario"]
    log("login of employee %s, new token %s" % (employee["numFuncionario"], token))
    return {"accessToken": token, "numFuncionario": str(employee["numFuncionario"])}


def get_room_block_details(body):
    block = next((b for b in DB["blocks"] if b["fk_idGinasio"] == number(body.get("fk_idGinasio"))
                  and b["fk_idTiposReserva"] == number(body.get("fk_idTiposReserva")) and b["dataInicio"] == body.get("dataInicio")), None)
    if block is None:
        raise Refused("Bloco inexistente", "Não existe nenhum bloco deste serviço a começar em %s." % body.get("dataInicio"))
    reservations = []
    for r in DB["rows"]:
        if (r["fk_idGinasio"], r["fk_idTiposReserva"]) == (block["fk_idGinasio"], block["fk_idTiposReserva"]) \
                and body.get("dataInicio") <= r["data_reserva"] < body.get("dataFim", ""):
            person = client(r["fk_numSocio"]) if r["fk_numSocio"] else \
                {"nome": r["nome"], "email": "", "numeroTelemovel": "", "hasApp": "0", "dataBloqueioPreReservasMobile": None}
            row = {k: r[k] for k in ("idPreReservasTipoHorario", "idReservasTipoHorario", "fk_numSocio", "data_reserva",
                                     "dataFimReserva", "data_registo", "observacoes")}
            row.update({k: person[k] for k in ("nome", "email", "numeroTelemovel", "hasApp", "dataBloqueioPreReservasMobile")})
            row["confirmadoPorProf"] = str(r["confirmadoPorProf"])
            row["funcionarioAtribuidor"] = employee_name(r["fk_numFuncionarioAtribuidor"])
            if r["origem"]:
                row["origem"] = r["origem"]
            reservations.append(row)
    return {"getRoomBlockDetails": {"modoPreReserva": block["modoPreReserva"], "reservations": reservations,
                                    "blockDetails": [{"start": s, "end": e} for s, e in block["slots"]]}}


def update_confirmation_status_of_reservation(body):
    row = row_with("idReservasTipoHorario", body.get("idReservasTipoHorario"))
    row["confirmadoPorProf"] = 1 if number(body.get("confirmadoPorProf")) == 1 else 0
    log("reservation %s: confirmadoPorProf = %s" % (row["idReservasTipoHorario"], row["confirmadoPorProf"]))
    return {}


def delete_room_reservation(body):
    key = {1: "idPreReservasTipoHorario", 2: "idReservasTipoHorario"}.get(number(body.get("modoReserva")))
    if key is None:
        raise Refused("Pedido inválido", "modoReserva tem de ser 1 ou 2.")
    row = row_with(key, (body.get("reservationData") or {}).get("id"))
    log("removed %s %s" % (key, row[key]))
    row[key] = 0
    if not row["idPreReservasTipoHorario"] and not row["idReservasTipoHorario"]:
        DB["rows"].remove(row)
    return {}


def add_room_reservation(body):
    start = body.get("dataInicio")
    block, slot = next(((b, s) for b in DB["blocks"] for s in b["slots"] if b["fk_idGinasio"] == number(body.get("fk_idGinasio"))
                        and b["fk_idTiposReserva"] == number(body.get("fk_idTiposReserva")) and s[0] == start), (None, None))
    if block is None:
        raise Refused("Horário inválido", "%s não é o início de nenhum horário deste serviço." % start)
    num = number(body.get("fk_numSocio")) or 0
    name = (body.get("nome") or "").strip()
    if num:
        client(num)
    elif not name:
        raise Refused("Convidado sem nome", "Indique o nome do convidado.")
    pre = num and block["modoPreReserva"] == 1
    row = {"idPreReservasTipoHorario": next_id("idPreReservasTipoHorario") if pre else 0,
           "idReservasTipoHorario": 0 if pre else next_id("idReservasTipoHorario"),
           "fk_numSocio": num, "nome": name, "fk_idGinasio": block["fk_idGinasio"], "fk_idTiposReserva": block["fk_idTiposReserva"],
           "data_reserva": slot[0], "dataFimReserva": slot[1],
           "data_registo": datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S"), "confirmadoPorProf": 0,
           "observacoes": body.get("observacoes") or "", "origem": None,
           "fk_numFuncionarioAtribuidor": number(body.get("fk_numFuncionarioAtribuidor"))}
    DB["rows"].append(row)
    log("added %s for %s at %s" % ("pre-reservation" if pre else "reservation", num or name, slot[0]))
    return {}


def block_client(body):
    person = client(body.get("fk_numSocio"))
    days = number(body.get("periodInDays"))
    if not days or days < 1:
        raise Refused("Período inválido", "Indique o número de dias do bloqueio.")
    person["dataBloqueioPreReservasMobile"] = (datetime.date.today() + datetime.timedelta(days=days)).isoformat()
    log("client %s blocked until %s" % (person["numSocio"], person["dataBloqueioPreReservasMobile"]))
    return {}


def unblock_client(body):
    person = client(body.get("fk_numSocio"))
    person["dataBloqueioPreReservasMobile"] = None
    log("client %s unblocked" % person["numSocio"])
    return {}


def send_notifications(body):
    members = body.get("arrayOfClientOrEmployee")
    members = json.loads(members) if isinstance(members, str) else members or []
    if not (body.get("assunto") or "").strip() or not (body.get("mensagem") or "").strip():
        raise Refused("Notificação incompleta", "Indique o assunto e a mensagem.")
    if not members:
        raise Refused("Sem destinatários", "Escolha pelo menos um destinatário.")
    for num in members:
        client(num)
    for num in members:
        NOTIFICATIONS.append({"fk_numSocio": num, "assunto": body["assunto"], "mensagem": body["mensagem"],
                              "fk_numFuncionario": body.get("fk_numFuncionario"), "tipo": body.get("TypeOfRequest")})
        log("notification to %s: %s / %s" % (num, body["assunto"], body["mensagem"]))
    return {}


METHODS = {
    "apiUsers.php": {"loginUserEmployee": login, "sendNotificationToMultipleClients": send_notifications},
    "apiCalendarAndSchedule.php": {"getRoomBlockDetails": get_room_block_details,
                                   "updateConfirmationStatusOfReservation": update_confirmation_status_of_reservation,
                                   "deleteRoomReservation": delete_room_reservation, "addRoomReservation": add_room_reservation},
    "apiGroupClasses.php": {"blockClientMakePreReservationsToGroupClasses": block_client,
                            "removeBlockClientMakePreReservationsToGroupClasses": unblock_client},
}


class Handler(BaseHTTPRequestHandler):
    def answer(self, body):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        name = query.pop("method", "")
        method = METHODS.get(url.path.rsplit("/", 1)[-1], {}).get(name)
        if method is None:
            return self.reply(404, {"status": 404, "message": "Método desconhecido: " + name})
        key = "success" + name[0].upper() + name[1:]
        with LOCK:
            if method is not login and self.headers.get("Authorization") not in TOKENS:
                return self.reply(200, {"status": 401, "message": "Sessão expirada"})
            try:
                answer = method(body if body is not None else query)
                answer[key] = 1
            except Refused as refusal:
                answer = {key: 0, "title": refusal.title, "message": refusal.message}
        self.reply(200, answer)

    def do_GET(self):
        self.answer(None)

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            return self.reply(400, {"status": 400, "message": "O corpo do pedido não é JSON."})
        self.answer(body if isinstance(body, dict) else {})

    def reply(self, code, answer):
        data = json.dumps(answer, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        log(self.command + " " + self.path)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8099), Handler)
    log("listening on http://127.0.0.1:%d/" % server.server_port)
    server.serve_forever()
