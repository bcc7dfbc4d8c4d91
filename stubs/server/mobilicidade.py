# Replacement server, Mobilicidade part (/mobilicidade): client-credentials token with Basic auth,
# then form posts whose single field "container" is the RSA-encrypted "k=v&k=v" text (UTF-8 split
# into chunks of at most 245 bytes, each PKCS#1 v1.5 encrypted with the 2048-bit public key,
# blocks joined, standard Base64). Decrypted here with the private key in
# mobilicidade_chave_privada.json. Used by tests and the local run; not the real service.
import base64
import binascii
import json
import os
from datetime import datetime

from comum import Erro, FUSO, PASTA, agora_ms, br, duracao, estado, mascarar, reais, reinicio, resp_json, rota, sha1, token
import estacionamento

with open(os.path.join(PASTA, "mobilicidade_chave_privada.json")) as _f:
    _CHAVE = {k: int(v) for k, v in json.load(_f).items() if k in ("n", "e", "d")}
TAMANHO = (_CHAVE["n"].bit_length() + 7) // 8
MESES = ["Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"]


@reinicio
def _iniciar(est):
    est.mob = {"acessos": set(), "usuarios": {}, "tokens_antigos": {}, "cartoes": {}, "pagamentos": {}}
    for u in est.dados["mobilicidade"]["usuarios"]:
        criar_usuario(u["email"], u["nome"], u["senha"], est)


def criar_usuario(email, nome, senha, est=None):
    est = est or estado
    for u in est.mob["usuarios"].values():
        if u["email"] == email:
            return u
    ident = est.novo_id("usuario_mobilicidade", 9001)
    u = {"id": ident, "email": email, "nome": nome, "senha": senha, "token": token("mob", ident)[:40], "refresh": token("ref", ident)[:40]}
    est.mob["usuarios"][ident] = u
    return u


def usuario_por_token(tok):
    return next((u for u in estado.mob["usuarios"].values() if tok and u["token"] == tok), None)


def renovar(codigo):
    u = estado.mob["usuarios"].get(int(codigo)) if str(codigo).isdigit() else None
    if u:
        estado.mob["tokens_antigos"][u["token"]] = u["id"]
        u.update(token=token("mob", u["id"])[:40], refresh=token("ref", u["id"])[:40])
    return u


def decifrar(container):
    dados = base64.b64decode(container.replace(" ", "+").strip(), validate=True)
    if not dados or len(dados) % TAMANHO:
        raise ValueError("tamanho")
    texto = b""
    for i in range(0, len(dados), TAMANHO):
        bloco = pow(int.from_bytes(dados[i:i + TAMANHO], "big"), _CHAVE["d"], _CHAVE["n"]).to_bytes(TAMANHO, "big")
        fim = bloco.find(b"\x00", 2)
        if bloco[:2] != b"\x00\x02" or fim < 10:     # PKCS#1 v1.5 type 2: 00 02 PS(>=8 non-zero) 00 M
            raise ValueError("padding")
        texto += bloco[fim + 1:]
    return texto.decode("utf-8")


class ErroMob(Exception):
    def __init__(self, codigo, mensagem):
        super().__init__(codigo)
        self.codigo, self.mensagem = codigo, mensagem


def parametros(p):
    """Checks the bearer token and the container, returns the decrypted k=v pairs."""
    auth = p.cabecalho("Authorization")
    if not auth.startswith("Bearer ") or auth[7:].strip() not in estado.mob["acessos"]:
        raise ErroMob(10034, "Token de acesso expirado.")
    try:
        texto = decifrar(p.form().get("container", ""))
    except (ValueError, binascii.Error, UnicodeDecodeError):
        raise ErroMob(10002, "Falha ao validar os dados enviados.")
    campos = {}
    for parte in texto.split("&"):
        k, _, v = parte.partition("=")
        campos[k] = v
    if campos.get("appKey") != estado.dados["chaves"]["mobilicidade_api_key"]:
        raise ErroMob(10001, "appKey inválido.")
    return campos


def usuario(campos):
    u = usuario_por_token(campos.get("userToken"))
    if u is None:
        raise ErroMob(10031, "Sessão do usuário expirada.")
    return u


def responder(funcao, chave_erro="ResponseData"):
    def tratar(p):
        try:
            return resp_json(funcao(p, parametros(p)))
        except ErroMob as e:
            erro = {"error": True, "codeError": e.codigo, "message": e.mensagem}
            return resp_json(erro if chave_erro is None else {chave_erro: erro})
    return tratar


@rota("POST", r"/mobilicidade/token")
def token_acesso(p):
    esperado = "%s:%s" % (estado.dados["chaves"]["mobilicidade_api_key"], estado.dados["mobilicidade"]["api_secret"])
    auth = p.cabecalho("Authorization").strip()
    try:
        recebido = base64.b64decode(auth[6:].strip()).decode("utf-8") if auth.startswith("Basic ") else ""
    except (binascii.Error, UnicodeDecodeError):
        recebido = ""
    if recebido != esperado:
        raise Erro(401, {"access_token": False, "message": "Credenciais inválidas."})
    if p.form().get("grant_type") != "client_credentials":
        raise Erro(400, {"access_token": False, "message": "grant_type deve ser client_credentials."})
    tok = token("acesso")[:48]
    estado.mob["acessos"].add(tok)
    return resp_json({"access_token": True, "token": tok, "token_type": "Bearer"})


def auth_user(p, c):
    if not c.get("email"):
        raise ErroMob(10018, "Informe o e-mail.")
    if not c.get("password"):
        raise ErroMob(10019, "Informe a senha.")
    u = next((x for x in estado.mob["usuarios"].values() if x["email"] == c["email"].strip().lower()), None)
    if u is None or not u["senha"] or u["senha"] != c["password"]:
        raise ErroMob(10004, "Usuário ou senha inválidos.")
    return {"UserResponseData": {"error": False, "message": "", "idUser": u["id"], "name": u["nome"], "email": u["email"],
                                 "userToken": u["token"], "refreshToken": u["refresh"]}}


def recovery(p, c):
    if not c.get("email"):
        raise ErroMob(10018, "Informe o e-mail.")
    if not any(u["email"] == c["email"].strip().lower() for u in estado.mob["usuarios"].values()):
        raise ErroMob(10002, "E-mail não encontrado.")
    estado.emails.append({"para": c["email"], "assunto": "Senha Mobilicidade", "texto": "Instruções para criar uma nova senha."})
    return {"error": False, "message": "Enviamos as instruções para o seu e-mail."}


def ticket_mob(c):
    t = estacionamento.ticket("mobilicidade", c.get("idTicket"))
    if t is None:
        raise ErroMob(10040, "Ticket não encontrado.")
    return t, estacionamento.situacao(t)


def check_ticket(p, c):
    usuario(c)
    t, s = ticket_mob(c)
    saida = s["saida"] if s["liberado"] else agora_ms() + estacionamento.conf()["saida_apos_pagamento_min"] * 60000
    return {"ResponseData": {"error": False},
            "TicketContent": {"dateTimeEntry": br(t["entrada"], "%d/%m/%Y %H:%M:%S"), "dateTimeLimit": br(saida, "%d/%m/%Y %H:%M:%S"),
                              "debitValue": reais(s["devido"], "R$ ")}}


def flag_list(p, c):
    return {"ResponseData": {"error": False}, "FlagList": estado.dados["mobilicidade"]["bandeiras"]}


def pagar(p, c, salvo):
    u = usuario(c)
    t, s = ticket_mob(c)
    if s["devido"] == 0:
        raise ErroMob(10041, "Este ticket não tem valor a pagar.")
    if salvo:
        cartao = estado.mob["cartoes"].get(c.get("hashCreditCard"))
        if cartao is None or cartao["usuario"] != u["id"]:
            raise ErroMob(10042, "Cartão salvo não encontrado.")
        hash_cartao = c["hashCreditCard"]
    else:
        if c.get("creditCardFlagCod") not in [b["codeFlag"] for b in estado.dados["mobilicidade"]["bandeiras"]]:
            raise ErroMob(10043, "Bandeira não aceita.")
        partes = c.get("creditCardData", "").split("_")
        if len(partes) < 4:
            raise ErroMob(10002, "Dados do cartão incompletos.")
        erro = estacionamento.checar_cartao(partes[0], partes[2], partes[3], partes[1])
        if erro:
            raise ErroMob(10044, erro)
        hash_cartao = "mob" + sha1(partes[0] + str(u["id"]))[:29]
        estado.mob["cartoes"][hash_cartao] = {"usuario": u["id"], "mascarado": mascarar(partes[0])}
    aut = estacionamento.registrar_pagamento(t, s["devido"])
    recibo = {"ticketID": t["codigo"], "payedValue": reais(s["devido"], "R$ "), "serialRps": aut["rps"],
              "dateTimeEntry": br(t["entrada"], "%d/%m/%Y %H:%M:%S"), "dateTimeLimit": br(t["saida_ate"], "%d/%m/%Y %H:%M:%S"),
              "payDate": br(agora_ms(), "%d/%m/%Y %H:%M:%S"), "stay": duracao(s["permanencia"]), "inputMachine": "Entrada 02",
              "userCpf": c.get("userCpf", "0")}
    estado.mob["pagamentos"].setdefault(u["id"], []).append((agora_ms(), recibo))
    return {"ResponseData": {"error": False}, "PayTicketContent": recibo, "CreditCardContent": {"hashCreditCard": hash_cartao}}


def historico(p, c):
    u = usuario(c)
    meses = {}
    for quando, recibo in reversed(estado.mob["pagamentos"].get(u["id"], [])):
        dt = datetime.fromtimestamp(quando / 1000, FUSO)
        meses.setdefault("%s %d" % (MESES[dt.month - 1], dt.year), []).append(recibo)
    return {"ResponseData": {"error": False},
            "HistoryResponse": {"PaymentHistory": [{"month": m, "Payment": r} for m, r in meses.items()]}}


rota("POST", r"/mobilicidade/AuthUser")(responder(auth_user, "UserResponseData"))
rota("POST", r"/mobilicidade/RecoveryPassword")(responder(recovery, None))
rota("POST", r"/mobilicidade/CheckTicket")(responder(check_ticket))
rota("POST", r"/mobilicidade/FlagList")(responder(flag_list))
rota("POST", r"/mobilicidade/PayTicket")(responder(lambda p, c: pagar(p, c, False)))
rota("POST", r"/mobilicidade/PayTicketSavedCard")(responder(lambda p, c: pagar(p, c, True)))
rota("POST", r"/mobilicidade/PaymentHistory")(responder(historico))


@rota("POST", r"/_estado/mobilicidade/expirar")
def expirar(p):
    """{"acesso": true} drops every bearer token (-> 10034); {"usuario": true} expires user tokens (-> 10031)."""
    corpo = p.json()
    if corpo.get("acesso", True):
        estado.mob["acessos"].clear()
    if corpo.get("usuario"):
        for u in estado.mob["usuarios"].values():
            estado.mob["tokens_antigos"][u["token"]] = u["id"]
            u["token"] = token("expirado", u["id"])[:40]
    return resp_json({"acessos": len(estado.mob["acessos"]), "usuarios_expirados": bool(corpo.get("usuario"))})
