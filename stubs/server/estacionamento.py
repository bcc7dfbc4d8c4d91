# Replacement server, parking part: WPS (/wps, sha1 apiKey signatures), NTK (/ntk), NEPOS
# (/nepos), Linkc (/linkc), park assist (/parkassist, md5 signatures) and ParkMonit metrics
# (/parkmonit). Tickets are any digit code (12 digits for WPS and Linkc) not starting with 9; a
# ticket entered 10..479 minutes before it is first seen (from its last three digits) and its fee
# grows with real time. Used by tests and the local run; not the real service.
import math
import re
from urllib.parse import parse_qs, unquote, urlparse

from cryptography.hazmat.primitives import padding
from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes

from comum import (Erro, Resposta, agora_ms, br, duracao, digitos, estado, luhn, mascarar, md5, png_cor,
                   reais, reinicio, resp_json, rota, sha1, token, url_imagem, validade_ok, data_rel, ms_de_data)
import catalogo

PROVEDORES = ("wps", "ntk", "nepos", "linkc", "mobilicidade")


@reinicio
def _iniciar(est):
    est.tickets = {p: {} for p in PROVEDORES}
    est.notas_usadas = set()
    est.transacoes_usadas = set()
    est.wps = {"pagamentos": {}, "cartoes": {}, "pre_pagos": {c["numero"]: dict(c) for c in est.dados["estacionamento"]["cartoes_pre_pagos"]}}
    est.linkc = {"pagamentos": {}, "cartoes": {}}
    est.parceiros = {"ntk": {}, "nepos": {}}
    est.transacoes_parceiro = {"ntk": {}, "nepos": {}}
    est.parkmonit = []
    for prov, usuarios in est.dados["parceiros"].items():
        for u in usuarios:
            criar_usuario_parceiro(prov, u["email"], u["nome"], u["senha"], est)


def chave(nome):
    return estado.dados["chaves"][nome]


def conf():
    return estado.dados["estacionamento"]


# ---------------------------------------------------------------- tickets and fees

def ticket(prov, codigo, tamanho=None):
    codigo = str(codigo or "").strip()
    if not codigo.isdigit() or codigo.startswith("9") or not (6 <= len(codigo) <= 20) or (tamanho and len(codigo) != tamanho):
        return None
    t = estado.tickets[prov].get(codigo)
    if t is None:
        minutos = 10 + int(codigo[-3:]) % 470
        t = {"codigo": codigo, "entrada": agora_ms() - minutos * 60000, "pago": 0, "desconto": 0, "pago_em": None,
             "saida_ate": None, "consulta": None}
        estado.tickets[prov][codigo] = t
    return t


def tarifa(minutos):
    c = conf()
    if minutos <= c["tolerancia_min"]:
        return 0
    dias, resto = divmod(minutos, 1440)

    def um_dia(m):
        if m <= 0:
            return 0
        horas = math.ceil(m / 60)
        return min(c["teto_diario"], c["valor_inicial"] + max(0, horas - c["horas_iniciais"]) * c["valor_hora_adicional"])

    return int(dias) * c["teto_diario"] + um_dia(resto)


def situacao(t, desconto=0):
    agora = agora_ms()
    liberado = bool(t["pago_em"]) and agora <= t["saida_ate"]
    bruto = tarifa(((t["pago_em"] if liberado else agora) - t["entrada"]) / 60000)
    desconto = min(t["desconto"] if t["pago_em"] else desconto, bruto)
    if liberado:
        saida = t["saida_ate"]
    elif bruto == 0:
        saida = t["entrada"] + conf()["tolerancia_min"] * 60000
    else:
        saida = agora
    return {"bruto": bruto, "desconto": desconto, "tarifa": bruto - desconto, "pago": t["pago"],
            "devido": max(0, bruto - desconto - t["pago"]), "permanencia": agora - t["entrada"], "saida": saida,
            "liberado": liberado}


def mensagem_ticket(s):
    if s["liberado"]:
        return "Ticket pago.\\nSaída liberada até %s." % br(s["saida"], "%H:%M")
    if s["bruto"] == 0:
        return "Dentro da tolerância.\\nSaída liberada até %s." % br(s["saida"], "%H:%M")
    return ""


def registrar_pagamento(t, valor, desconto=0):
    agora = agora_ms()
    t.update(pago=t["pago"] + valor, desconto=max(t["desconto"], desconto), pago_em=agora,
             saida_ate=agora + conf()["saida_apos_pagamento_min"] * 60000, consulta=None)
    n = estado.novo_id("autorizacao", 104501)
    return {"autorizacao": "%06d" % n, "nsu": "%09d" % (n * 7), "rps": "%d" % (2000 + n), "tid": "TID%012d" % n}


def checar_cartao(pan, mes, ano, cvv):
    if not luhn(pan):
        return "Número do cartão inválido."
    if not validade_ok(mes, ano):
        return "Cartão vencido ou validade inválida."
    if not re.fullmatch(r"\d{3,4}", cvv or ""):
        return "Código de segurança inválido."
    if pan.endswith("0002"):
        return "Transação não autorizada pelo emissor do cartão."
    return None


def separar_validade(texto):
    """MMyy, MMyyyy, MM/yy or MM/yyyy -> (month, year)."""
    d = digitos(texto)
    return (d[:2], d[2:]) if len(d) in (4, 6) else (None, None)


def pares(resto):
    seg = resto.split("/")
    return {seg[i]: unquote(seg[i + 1]) for i in range(0, len(seg) - 1, 2)}


# ---------------------------------------------------------------- WPS

def assinatura_wps(recebida, *partes):
    if (recebida or "").lower() != sha1("".join(partes) + chave("estacionamento_api_key")):
        raise Erro(401, {"mensagem": "apiKey inválida.", "errors": ["apiKey inválida."]})


def conferir_garagem(valor):
    if valor not in (None, "", str(chave("id_estabelecimento_wps"))):
        raise Erro(404, {"mensagem": "Garagem não encontrada.", "errors": ["Garagem não encontrada."]})


def ticket_wps_json(p, t, s, udid):
    j = {"numeroTicket": t["codigo"], "ticketValido": True, "garagem": conf()["garagem"], "setor": conf()["setor"],
         "idGaragem": chave("id_estabelecimento_wps"), "cnpjGaragem": conf()["cnpj"],
         "imagemLink": p.base + url_imagem("garagem"), "dataConsulta": agora_ms(), "dataDeEntrada": t["entrada"],
         "dataPermitidaSaida": s["saida"], "tarifa": s["tarifa"], "tarifaPaga": s["pago"], "tarifaSemDesconto": s["bruto"],
         "valorDesconto": s["desconto"], "permiteRecorrencia": False, "recorrente": False, "solicitarCodigoSeguranca": True,
         "promocoesDisponiveis": bool(conf()["promocoes"]), "errorCode": 0, "mensagem": mensagem_ticket(s)}
    cartoes = [c for c in estado.wps["cartoes"].values() if c["udid"] == udid]
    if cartoes:
        j["cartaoMascarado"] = cartoes[-1]["mascarado"]
    return j


INVALIDO = {"ticketValido": False, "mensagemValidacao": "Ticket não encontrado. Confira os 12 números do ticket.", "errorCode": 1}


@rota("GET", r"/wps/consultarTicket/(.*)")
def consultar_padrao(p, resto):
    a = pares(resto)
    udid = a.get("udid", "")
    assinatura_wps(a.get("apiKey"), udid)
    t = ticket("wps", a.get("codigoDeBarras"), 12)
    if t is None or p.consulta.get("idGaragem") not in (None, str(chave("id_estabelecimento_wps"))):
        return resp_json({"consulta": dict(INVALIDO, numeroTicket=a.get("codigoDeBarras"))})
    return resp_json({"consulta": ticket_wps_json(p, t, situacao(t), udid)})


def promocao(id_promo):
    for pr in conf()["promocoes"]:
        if str(pr["systemId"]) == str(id_promo):
            return pr
    raise Erro(404, {"mensagem": "Promoção não encontrada.", "errors": ["Promoção não encontrada."]})


def avaliar_notas(qrs):
    notas, vistas = [], set()
    for qr in qrs or []:
        consulta = {k.lower(): v[0] for k, v in parse_qs(urlparse(str(qr)).query).items()}
        try:
            valor = int(round(float(consulta.get("vnf", "").replace(",", ".")) * 100))
        except ValueError:
            valor = 0
        chave_nota = digitos(consulta.get("p", "").split("|")[0])
        erro = None
        if valor <= 0:
            erro = "QR Code de nota fiscal inválido."
        elif qr in estado.notas_usadas or qr in vistas:
            erro = "Esta nota já foi utilizada."
        vistas.add(qr)
        cnpj = chave_nota[6:20] if len(chave_nota) == 44 else ""
        notas.append({"qrCode": qr, "valida": erro is None, "valor": valor if erro is None else 0, "data": agora_ms(),
                      "cnpj": cnpj, "erro": erro})
    return notas


def aplicar_promocao(id_promo, qrs, bruto):
    notas = avaliar_notas(qrs)
    if not id_promo or str(id_promo) == "0":
        return 0, False, notas, None
    pr = promocao(id_promo)
    atingida = pr["tipoPromocao"] != "CUPOM" or sum(n["valor"] for n in notas if n["valida"]) >= pr["valorAlvo"]
    return (min(pr["valorDesconto"], bruto) if atingida else 0), atingida, notas, pr


@rota("POST", r"/wps/2/ticket")
def consultar_com_desconto(p):
    corpo = p.json()
    udid = str(corpo.get("udid", ""))
    assinatura_wps(p.consulta.get("apiKey"), udid)
    conferir_garagem(str(corpo.get("idGaragem", "")))
    t = ticket("wps", corpo.get("numeroTicket"), 12)
    if t is None:
        return resp_json(dict(INVALIDO, numeroTicket=corpo.get("numeroTicket")))
    desconto, atingida, notas, pr = aplicar_promocao(corpo.get("idPromocao"), corpo.get("notas"), situacao(t)["bruto"])
    s = situacao(t, desconto)
    j = ticket_wps_json(p, t, s, udid)
    j.update(notas=notas, promocaoAtingida=atingida, idPromocao=pr["systemId"] if pr else 0)
    if pr and pr["tipoPromocao"] == "CUPOM" and not j["mensagem"]:   # the notes dialog shows the progress
        total = sum(n["valor"] for n in notas if n["valida"])
        j["mensagem"] = "Notas fiscais: %s de %s.\\n%s" % (reais(total, "R$ "), reais(pr["valorAlvo"], "R$ "), (
            "Desconto de %s liberado." % reais(desconto, "R$ ") if atingida else "Faltam %s." % reais(pr["valorAlvo"] - total, "R$ ")))
    return resp_json(j)


def comprovante(t, s, valor, cartao, aut):
    linhas = [conf()["garagem"].upper(), "CNPJ " + conf()["cnpj"], "Ticket: " + t["codigo"],
              "Entrada: " + br(t["entrada"]), "Pagamento: " + br(agora_ms()), "Permanência: " + duracao(s["permanencia"]),
              "Valor pago: " + reais(valor, "R$ "), "Cartão: " + cartao, "Autorização: " + aut["autorizacao"],
              "Saída liberada até: " + br(t["saida_ate"], "%H:%M")]
    if s["desconto"]:
        linhas.insert(6, "Desconto: " + reais(s["desconto"], "R$ "))
    return "\n".join(linhas)


def pagar_wps(p, udid, codigo, valor, cartao, cpf, id_transacao, criptografar=False, id_promo=None, qrs=None, bandeira=""):
    """cartao: {"pan", "mes", "ano", "cvv"} typed, {"salvo": token, "cvv"} saved, or None when nothing is owed."""
    def falha(msg):
        return {"ticketPago": False, "mensagem": msg}

    t = ticket("wps", codigo, 12)
    if t is None:
        return falha("Ticket não encontrado.")
    desconto, atingida, notas, pr = aplicar_promocao(id_promo, qrs, situacao(t)["bruto"])
    s = situacao(t, desconto)
    if s["devido"] == 0:
        if s["liberado"]:
            return falha("Este ticket já está pago. Saída liberada até %s." % br(s["saida"], "%H:%M"))
        estado.notas_usadas.update(n["qrCode"] for n in notas if n["valida"] and desconto)
        aut = registrar_pagamento(t, 0, desconto)
        return {"ticketPago": True, "mensagem": "Saída liberada sem custo.", "dataHoraSaida": t["saida_ate"],
                "comprovante": comprovante(t, s, 0, "-", aut)}
    if id_transacao in estado.transacoes_usadas:
        return falha("Transação já processada.")
    try:
        valor = int(str(valor))
    except ValueError:
        return falha("Valor inválido.")
    if valor != s["devido"]:
        return falha("Valor divergente: o valor atual é %s. Consulte o ticket novamente." % reais(s["devido"], "R$ "))
    if cartao is None:
        return falha("Informe os dados do cartão.")
    if "salvo" in cartao:
        salvo = estado.wps["cartoes"].get(cartao["salvo"])
        if salvo is None or salvo["udid"] != udid:
            return falha("Cartão salvo não encontrado. Informe os dados do cartão novamente.")
        if not re.fullmatch(r"\d{3,4}", cartao.get("cvv") or ""):
            return falha("Código de segurança inválido.")
        mascarado, bandeira = salvo["mascarado"], bandeira or salvo["bandeira"]
    else:
        erro = checar_cartao(cartao["pan"], cartao["mes"], cartao["ano"], cartao["cvv"])
        if erro:
            return falha(erro)
        mascarado = mascarar(cartao["pan"])
    if pr and pr.get("bandeira") and (bandeira or "").lower() != pr["bandeira"]:
        return falha("Promoção válida apenas para cartões %s." % pr["bandeira"].upper())
    estado.transacoes_usadas.add(id_transacao)
    estado.notas_usadas.update(n["qrCode"] for n in notas if n["valida"])
    aut = registrar_pagamento(t, valor, desconto)
    resposta = {"ticketPago": True, "mensagem": "Pagamento aprovado.\nSaída liberada até %s." % br(t["saida_ate"], "%H:%M"),
                "dataHoraSaida": t["saida_ate"], "comprovante": comprovante(t, s, valor, mascarado, aut)}
    if criptografar and "pan" in cartao:
        tok = "cc" + sha1(cartao["pan"] + udid)[:30]
        estado.wps["cartoes"][tok] = {"udid": udid, "mascarado": mascarado, "bandeira": (bandeira or "").lower()}
        resposta["cartaoCriptografado"] = tok
    estado.wps["pagamentos"].setdefault(udid, []).append({
        "prepago": False, "ticket": t["codigo"], "data": agora_ms(), "permanencia": t["entrada"],
        "cnpjGaragem": conf()["cnpj"], "rps": aut["rps"], "cpfCnpj": cpf or "", "linkLogoGaragem": p.base + url_imagem("garagem"),
        "estaticonamento": conf()["garagem"], "valorPago": valor, "valorDesconto": s["desconto"],
        "codigoAutorizacao": aut["autorizacao"], "nfseCodigoVerificacao": sha1(aut["rps"])[:8].upper(),
        "nfseNumero": aut["rps"], "nsu": aut["nsu"], "nfseQrCode": "%s/wps/nfse/%s" % (p.base, aut["rps"])})
    return resposta


def cartao_do_path(a):
    if a.get("cartaoCriptografado"):
        return {"salvo": a["cartaoCriptografado"], "cvv": a.get("codigoDeSeguranca")}
    if a.get("cartaoDeCredito") in (None, "", "null"):
        return None
    mes, ano = separar_validade(a.get("validade"))
    return {"pan": a["cartaoDeCredito"], "mes": mes, "ano": ano, "cvv": a.get("codigoDeSeguranca")}


@rota("GET", r"/wps/pagarTicket/(.*)")
def pagar_padrao(p, resto):
    a = pares(resto)
    udid = a.get("udid", "")
    if "cartaoCriptografado" in a:
        assinatura_wps(a.get("apiKey"), udid, a.get("enderecoIP", ""), "null", "null")
    else:
        assinatura_wps(a.get("apiKey"), udid, a.get("enderecoIP", ""), a.get("cartaoDeCredito", ""), a.get("bandeira", ""))
    if p.consulta.get("idGaragem") not in (None, str(chave("id_estabelecimento_wps"))):
        return resp_json({"pagamento": {"ticketPago": False, "mensagem": "Garagem não encontrada."}})
    return resp_json({"pagamento": pagar_wps(p, udid, a.get("codigoDeBarras"), a.get("valor", ""), cartao_do_path(a),
                                             a.get("cpfCnpj"), a.get("idTransacao", ""), a.get("criptografarCC") == "1",
                                             bandeira=a.get("bandeira", ""))})


@rota("POST", r"/wps/2/pagamento")
def pagar_com_desconto(p):
    c = p.json()

    def campo(nome):  # the app drops null keys from the JSON but signs them as "null"
        return "null" if c.get(nome) is None else str(c[nome])

    assinatura_wps(p.consulta.get("apiKey"), campo("numeroTicket"), campo("udid"), campo("enderecoIp"), campo("bandeira"),
                   campo("portador"), campo("idTransacao"))
    conferir_garagem(str(c.get("idGaragem", "")))
    if c.get("cartaoCriptografado"):
        cartao = {"salvo": c["cartaoCriptografado"], "cvv": c.get("codigoDeSeguranca")}
    elif c.get("cartaoDeCredito"):
        mes, ano = separar_validade(c.get("validade"))
        cartao = {"pan": str(c["cartaoDeCredito"]), "mes": mes, "ano": ano, "cvv": c.get("codigoDeSeguranca")}
    else:
        cartao = None
    return resp_json(pagar_wps(p, str(c.get("udid", "")), c.get("numeroTicket"), c.get("valor", ""), cartao, c.get("cpfCnpj"),
                               str(c.get("idTransacao", "")), c.get("criptografarCartao") in (1, "1", True),
                               c.get("idPromocao"), c.get("notas"), c.get("bandeira") or ""))


@rota("POST", r"/wps/consultarPagamentos/anid/(.*)/apiKey/([^/]*)")
def extrato_wps(p, udid, api_key):
    udid = unquote(udid)
    assinatura_wps(api_key, udid)
    return resp_json({"pagamentos": list(reversed(estado.wps["pagamentos"].get(udid, [])))})


@rota("GET", r"/wps/2/promocoes")
def promocoes_wps(p):
    assinatura_wps(p.consulta.get("apiKey"))
    conferir_garagem(p.consulta.get("idGaragem"))
    tipos = {x.strip().upper() for x in p.consulta.get("tiposPromocao", "").split(",") if x.strip()}
    return resp_json([dict(pr, validade=ms_de_data(data_rel(pr["validade"])),
                           imagem=p.base + url_imagem("promocao-estacionamento-%d" % pr["systemId"]), bandeira=pr.get("bandeira", ""))
                      for pr in conf()["promocoes"] if not tipos or pr["tipoPromocao"] in tipos])


def pre_pago(a):
    if a.get("chaveGaragem") != chave("chave_garagem"):
        return None, "Garagem não reconhecida."
    cartao = estado.wps["pre_pagos"].get(a.get("cartao") or a.get("numeroCartao"))
    return (cartao, None) if cartao else (None, "Cartão pré-pago não encontrado.")


@rota("GET", r"/wps/consultarCartao/(.*)")
def consultar_cartao(p, resto):
    a = pares(resto)
    assinatura_wps(a.get("apiKey"), a.get("cartao", ""), a.get("chaveGaragem", ""), a.get("udid", ""))
    cartao, erro = pre_pago(a)
    if erro:
        return resp_json({"consulta": {"cartaoValido": False, "mensagem": erro, "errorCode": 2}})
    # saldo in whole reais, as CartaoPrePagoWPS reads it; the state and the top-up value are in cents
    return resp_json({"consulta": {"cartaoValido": True, "cartao": cartao["numero"], "titular": cartao["titular"],
                                   "saldo": cartao["saldo"] // 100, "mensagem": "Saldo disponível: " + reais(cartao["saldo"], "R$ ")}})


@rota("GET", r"/wps/creditarCartao/(.*)")
def creditar_cartao(p, resto):
    a = pares(resto)
    assinatura_wps(a.get("apiKey"), *(a.get(k, "") for k in ("numeroCartao", "chaveGaragem", "valor", "cartaoDeCredito", "validade",
                                                             "bandeira", "codigoDeSeguranca", "enderecoIP", "cpfCnpj", "idTransacao", "udid")))

    def recusar(msg):
        return resp_json({"consulta": {"pagamentoAceito": False, "mensagem": msg, "numeroCartao": a.get("numeroCartao")}})

    cartao, erro = pre_pago(a)
    if erro:
        return recusar(erro)
    valor = int(a["valor"]) if a.get("valor", "").isdigit() else 0
    if valor <= 0:
        return recusar("Informe o valor da recarga.")
    mes, ano = separar_validade(a.get("validade"))
    erro = checar_cartao(a.get("cartaoDeCredito", ""), mes, ano, a.get("codigoDeSeguranca"))
    if erro:
        return recusar(erro)
    if a.get("idTransacao") in estado.transacoes_usadas:
        return recusar("Transação já processada.")
    estado.transacoes_usadas.add(a.get("idTransacao"))
    cartao["saldo"] += valor
    n = estado.novo_id("autorizacao", 104501)
    rps = "%d" % (2000 + n)
    texto = "\n".join(["RECARGA DE CARTÃO PRÉ-PAGO", conf()["garagem"], "Cartão: " + cartao["numero"], "Valor: " + reais(valor, "R$ "),
                       "Novo saldo: " + reais(cartao["saldo"], "R$ "), "Cartão de crédito: " + mascarar(a.get("cartaoDeCredito")),
                       "Autorização: %06d" % n])
    estado.wps["pagamentos"].setdefault(a.get("udid", ""), []).append({
        "prepago": True, "ticket": cartao["numero"], "data": agora_ms(), "cnpjGaragem": conf()["cnpj"], "rps": rps,
        "cpfCnpj": a.get("cpfCnpj", ""), "estaticonamento": conf()["garagem"], "valorPago": valor, "valorDesconto": 0,
        "codigoAutorizacao": "%06d" % n, "linkLogoGaragem": p.base + url_imagem("garagem")})
    return resp_json({"consulta": {"pagamentoAceito": True, "numeroCartao": cartao["numero"], "comprovante": texto,
                                   "rps": rps, "serieRps": "U", "mensagem": "Recarga aprovada. Novo saldo: " + reais(cartao["saldo"], "R$ ")}})


@rota("GET", r"/wps/nfse/(\d+)")
def nfse(p, rps):
    for pagamentos in estado.wps["pagamentos"].values():
        for r in pagamentos:
            if r.get("rps") == rps:
                return catalogo.pagina("NFS-e %s" % rps, "<p>%s</p><p>Ticket %s - valor %s</p>"
                                       % (conf()["garagem"], r["ticket"], reais(r["valorPago"], "R$ ")))
    raise Erro(404, {"mensagem": "Nota não encontrada."})


# ---------------------------------------------------------------- NTK and NEPOS

def decifrar_aes(chave, hexa):
    """AES-128/ECB/PKCS5 (Java's "AES") decryption of hex text; None when it does not decrypt."""
    try:
        d = Cipher(algorithms.AES(chave.encode()), modes.ECB()).decryptor()
        u = padding.PKCS7(128).unpadder()
        return (u.update(d.update(bytes.fromhex(hexa)) + d.finalize()) + u.finalize()).decode("utf-8")
    except ValueError:   # not hex, a wrong key or length, bad padding, not UTF-8
        return None


PEDIDO = {"ntk": "mob2all", "nepos": "nepos"}
RESPOSTA = {"ntk": "mobile2all", "nepos": "nepos"}


def criar_usuario_parceiro(prov, email, nome, senha, est=None):
    est = est or estado
    for u in est.parceiros[prov].values():
        if u["email"] == email:
            return u
    ident = est.novo_id("usuario_" + prov, 5001 if prov == "ntk" else 7001)
    u = {"id": ident, "email": email, "nome": nome, "senha": senha, "token": token(prov, ident)[:32],
         "chave": token("chave", ident)[:16], "cartoes": {}}   # 16 characters: the AES-128 key criptData uses
    est.parceiros[prov][ident] = u
    return u


def usuario_parceiro(prov, ident, tok):
    u = estado.parceiros[prov].get(int(ident)) if str(ident or "").isdigit() else None
    return u if u and tok and u["token"] == tok else None


def embrulhar(prov, conteudo):
    return resp_json({RESPOSTA[prov]: conteudo})


def id_ec(prov):
    return chave("id_estabelecimento_" + prov)


@rota("POST", r"/(ntk|nepos)/login")
def login_parceiro(p, prov):
    user = (p.json().get(PEDIDO[prov]) or {}).get("user") or {}
    for u in estado.parceiros[prov].values():
        if u["email"] == str(user.get("email", "")).strip().lower() and u["senha"] and u["senha"] == user.get("senha"):
            dados_u = {"idUsuario": u["id"], "token": u["token"], "chave": u["chave"], "nome": u["nome"], "email": u["email"]}
            return embrulhar(prov, dict(dados_u, response=True, message="", user=dados_u))
    return embrulhar(prov, {"response": False, "message": "E-mail ou senha inválidos."})


@rota("POST", r"/(ntk|nepos)/esquecisenha")
def esqueci_parceiro(p, prov):
    email = str(((p.json().get(PEDIDO[prov]) or {}).get("user") or {}).get("email", "")).strip().lower()
    existe = any(u["email"] == email for u in estado.parceiros[prov].values())
    if existe:
        estado.emails.append({"para": email, "assunto": "Senha %s" % prov.upper(), "texto": "Instruções para criar uma nova senha."})
    return resp_json({RESPOSTA[prov]: {"email": email}, "response": existe,
                      "message": "Enviamos as instruções para o seu e-mail." if existe else "E-mail não cadastrado."})


def sessao_parceiro(prov, user):
    return usuario_parceiro(prov, (user or {}).get("idUsuario"), (user or {}).get("token"))


SESSAO_INVALIDA = {"response": False, "sessaoInvalida": True, "message": "Sessão expirada. Entre novamente."}


@rota("POST", r"/(ntk|nepos)/consulta/estacionamento")
def consultar_parceiro(p, prov):
    c = p.json().get(PEDIDO[prov]) or {}
    u = sessao_parceiro(prov, c.get("user"))
    if u is None:
        return embrulhar(prov, SESSAO_INVALIDA)
    if str(c.get("idEc")) != str(id_ec(prov)):
        return embrulhar(prov, {"response": False, "message": "Estabelecimento não reconhecido."})
    t = ticket(prov, c.get("numeroCartao"))
    if t is None:
        return embrulhar(prov, {"response": False, "message": "Ticket não encontrado."})
    s = situacao(t)
    t["consulta"] = {"dataHoraValidar": br(agora_ms(), "%Y-%m-%d %H:%M:%S"), "idCard": sha1("%s%s" % (t["codigo"], agora_ms()))[:12]}
    saida = s["saida"] if s["liberado"] else agora_ms() + conf()["saida_apos_pagamento_min"] * 60000
    return embrulhar(prov, {
        "response": True, "message": "", "idUsuario": u["id"], "idEc": id_ec(prov), "tipoPagamentoAceito": 1,
        "codBarras": t["codigo"], "valorPago": reais(s["pago"]), "valorPagamento": reais(s["devido"]), "valorTotal": reais(s["tarifa"]),
        "saidaAteData": br(saida, "%d/%m/%Y"), "saidaAteHora": br(saida, "%H:%M"), "dataEntrada": br(t["entrada"], "%d/%m/%Y"),
        "horaEntrada": br(t["entrada"], "%H:%M"), "dataHoraValidar": t["consulta"]["dataHoraValidar"],
        "tempoPermanencia": duracao(s["permanencia"]), "idCardEstacionamento": t["consulta"]["idCard"],
        "cartaoPago": s["liberado"], "pagarCartao": s["devido"] > 0, "pedeCpf": True,
        "cards": [{"idCard": 1}, {"idCard": 2}, {"idCard": 3}]})


@rota("POST", r"/(ntk|nepos)/pagamento")
def pagar_parceiro(p, prov):
    c = p.json().get(PEDIDO[prov]) or {}
    u = sessao_parceiro(prov, c.get("user"))
    if u is None:
        return embrulhar(prov, SESSAO_INVALIDA)

    def falha(msg):
        return embrulhar(prov, {"response": False, "message": msg})

    if str(c.get("idEc")) != str(id_ec(prov)):
        return falha("Estabelecimento não reconhecido.")
    t = ticket(prov, c.get("numeroCartao"))
    if t is None:
        return falha("Ticket não encontrado.")
    s = situacao(t)
    consulta = t["consulta"] or {}
    if consulta.get("dataHoraValidar") != c.get("dataHoraValidar") or consulta.get("idCard") != c.get("idCardEstacionamento"):
        return falha("Consulta expirada. Consulte o ticket novamente.")
    if s["devido"] == 0:
        return falha("Este ticket não tem valor a pagar.")
    if str(c.get("valorPagamento")) != str(s["devido"]):
        return falha("Valor divergente: o valor atual é %s." % reais(s["devido"], "R$ "))
    pan = str(c.get("pan") or "")
    if c.get("cript") is True:   # "number;MMYY;code;brand" in AES with the user's key; answered with a token for later payments
        campos = (decifrar_aes(u["chave"], pan) or "").split(";")
        if len(campos) != 4 or not campos[0].isdigit():
            return falha("Dados do cartão inválidos.")
        pan = sha1("%s%s%s" % (prov, u["id"], campos[0]))[:32]
        u["cartoes"][pan] = mascarar(campos[0])
    elif pan not in u["cartoes"]:   # cript false: the token an earlier payment answered
        return falha("Cartão salvo não encontrado. Informe os dados do cartão novamente.")
    aut = registrar_pagamento(t, s["devido"])
    cartao = u["cartoes"][pan]
    est = {"nome": conf()["garagem"], "endereco": estado.dados["shopping"]["endereco"], "cnpj": conf()["cnpj"], "ccm": "4.567.890-1", "ie": "ISENTO"}
    comp = {"codBarras": t["codigo"], "numeroCartao": cartao, "serie": "U", "numeroRps": aut["rps"], "operador": "APP",
            "dataEntrada": br(t["entrada"], "%d/%m/%Y"), "horaEntrada": br(t["entrada"], "%H:%M"),
            "dataPagamento": br(agora_ms(), "%d/%m/%Y"), "horaPagamento": br(agora_ms(), "%H:%M"),
            "periodoTotal": duracao(s["permanencia"]), "saidaAte": br(t["saida_ate"], "%d/%m/%Y %H:%M"),
            "valorPago": reais(s["devido"]), "total": reais(s["tarifa"]), "nomeGateway": "Gateway Cataratas"}
    estado.transacoes_parceiro[prov].setdefault(u["id"], []).append(
        {"estabelecimento": est, "transacoesCredito": {"codAutorizacao": aut["autorizacao"], "tid": aut["tid"]},
         "comprovantePagamento": comp, "documento": (c.get("user") or {}).get("documento", "")})
    plano = dict(comp, nomeEstabelecimento=est["nome"], enderecoEstabelecimento=est["endereco"], cnpjEstabelecimento=est["cnpj"],
                 ccm=est["ccm"], ieEstabelecimento=est["ie"], codAutorizacao=aut["autorizacao"], tid=aut["tid"], pan=pan)
    return embrulhar(prov, dict(plano, response=True, message="Pagamento aprovado."))


@rota("POST", r"/(ntk|nepos)/lista/transacoes")
def extrato_parceiro(p, prov):
    c = p.json().get(PEDIDO[prov]) or {}
    u = sessao_parceiro(prov, c if prov == "ntk" else c.get("user"))   # NTK sends token/idUsuario without "user"
    if u is None:
        return embrulhar(prov, SESSAO_INVALIDA)
    if str((c.get("parametros") or {}).get("idEc")) != str(id_ec(prov)):
        return embrulhar(prov, {"response": False, "message": "Estabelecimento não reconhecido."})
    transacoes = [{k: v for k, v in x.items() if k != "documento"} for x in estado.transacoes_parceiro[prov].get(u["id"], [])]
    return embrulhar(prov, {"response": True, "transacoes": list(reversed(transacoes))})


# ---------------------------------------------------------------- Linkc

def conferir_linkc(c):
    if c.get("apiKey") != chave("linkc_api_key"):
        raise Erro(401, {"mensagemValidacao": "apiKey inválida.", "errors": ["apiKey inválida."]})


@rota("POST", r"/linkc/ConsultaTicket")
def consultar_linkc(p):
    c = p.json()
    conferir_linkc(c)
    t = ticket("linkc", c.get("codigoDeBarras"), 12)
    if t is None:
        return resp_json({"ticketValido": False, "mensagemValidacao": "Ticket não encontrado."})
    s = situacao(t)
    cartoes = [tok for tok, x in estado.linkc["cartoes"].items() if x["udid"] == c.get("udid")]
    return resp_json({"ticketValido": True, "numeroTicket": t["codigo"], "CardToken": cartoes[-1] if cartoes else "",
                      "dataConsulta": br(agora_ms()), "dataDeEntrada": br(t["entrada"]), "garagem": conf()["garagem"],
                      "setor": conf()["setor"], "tarifa": s["devido"] / 100.0, "tarifaPaga": s["pago"]})


@rota("POST", r"/linkc/PagamentoTicket")
def pagar_linkc(p):
    c = p.json()
    conferir_linkc(c)
    udid = str(c.get("udid", ""))

    def falha(msg):
        return resp_json({"valorPago": None, "mensagemValidacao": msg})

    t = ticket("linkc", c.get("codigoDeBarras"), 12)
    if t is None:
        return falha("Ticket não encontrado.")
    s = situacao(t)
    try:
        valor = int(round(float(str(c.get("valor", "")).replace(",", ".")) * 100))
    except ValueError:
        return falha("Valor inválido.")
    if s["devido"] == 0:
        return falha("Este ticket não tem valor a pagar.")
    if valor != s["devido"]:
        return falha("Valor divergente: o valor atual é %s." % reais(s["devido"], "R$ "))
    tok = c.get("cardToken") or ""
    if tok:
        salvo = estado.linkc["cartoes"].get(tok)
        if salvo is None or salvo["udid"] != udid:
            return falha("Cartão salvo não encontrado.")
    else:
        mes, ano = separar_validade(c.get("validade"))
        erro = checar_cartao(str(c.get("cartaoDeCredito", "")), mes, ano, c.get("codigoDeSeguranca"))
        if erro:
            return falha(erro)
        if c.get("SaveCard"):
            tok = "lk" + sha1(str(c["cartaoDeCredito"]) + udid)[:30]
            estado.linkc["cartoes"][tok] = {"udid": udid, "mascarado": mascarar(str(c["cartaoDeCredito"]))}
    aut = registrar_pagamento(t, valor)
    chave_nfce = ("41" + br(agora_ms(), "%y%m") + digitos(conf()["cnpj"]) + "65001" + "%09d" % int(aut["rps"]) + "1" + "%08d" % int(aut["autorizacao"]))[:43]
    chave_nfce += str(sum(int(x) for x in chave_nfce) % 10)
    recibo = {"numeroTicket": t["codigo"], "SaidaValidaAte": br(t["saida_ate"]), "dataEntrada": br(t["entrada"]),
              "dataPagamento": br(agora_ms()), "permanencia": duracao(s["permanencia"]), "RPS": aut["rps"],
              "cpfCnpj": c.get("cpfCnpj") or "", "valorPago": valor / 100.0, "CardToken": tok if c.get("SaveCard") or c.get("cardToken") else "",
              "AuthorizationCode": aut["autorizacao"], "ReturnMessage": "Transação autorizada.", "ChaveAcesso": chave_nfce,
              "QrCode": "%s/site/nfce?p=%s" % (p.base, chave_nfce), "Contingencia": "0"}
    estado.linkc["pagamentos"].setdefault(udid, []).append(recibo)
    return resp_json(recibo)


@rota("POST", r"/linkc/ConsultaExtrato")
def extrato_linkc(p):
    c = p.json()
    conferir_linkc(c)
    return resp_json(list(reversed(estado.linkc["pagamentos"].get(str(c.get("udid", "")), []))))


# ---------------------------------------------------------------- park assist (find my car)

def assinatura_park(p):
    """md5(secret + "k=v,k=v" over every query parameter but signature, sorted by name)."""
    q = p.consulta
    texto = chave("park_assist_secret") + ",".join("%s=%s" % (k, q[k]) for k in sorted(q) if k != "signature")
    if q.get("signature", "").lower() != md5(texto):
        raise Erro(401, {"errors": ["Assinatura inválida."]})
    if q.get("site") != chave("park_assist_site"):
        raise Erro(404, {"errors": ["Site desconhecido."]})


def vaga(placa):
    h = md5(placa)
    pisos = ["G1", "G2"]
    areas = ["Azul", "Verde", "Amarela", "Vermelha"]
    return {"bay_id": 100 + int(h[:4], 16) % 400, "bay_group": "%s-%s" % (pisos[int(h[4], 16) % 2], areas[int(h[5], 16) % 4]),
            "uuid": h[:16]}


@rota("GET", r"/parkassist/search\.json")
def buscar_vaga(p):
    assinatura_park(p)
    placa = re.sub(r"[\s-]", "", p.consulta.get("plate", "")).upper()
    if not re.fullmatch(r"[A-Z]{3}\d[A-Z0-9]\d{2}", placa):
        return resp_json([])
    return resp_json([vaga(placa)])


@rota("GET", r"/parkassist/thumbnails/([0-9a-f]+)\.jpg")
def foto_vaga(p, ident):
    assinatura_park(p)
    return Resposta(png_cor("vaga-" + ident, 160, 120), "image/png")


# ---------------------------------------------------------------- ParkMonit

@rota("POST", r"/parkmonit/api/v1/metricas")
def metricas(p):
    if p.cabecalho("Authorization") != "Token " + chave("id_parkmonit"):
        raise Erro(401, {"errors": ["Token inválido."]})
    corpo = p.json()
    if corpo.get("tipo") not in ("consulta_ticket", "pagamento_ticket"):
        raise Erro(422, {"tipo": ["não é válido"]})
    estado.parkmonit.append(corpo)
    return resp_json({"id": len(estado.parkmonit), "recebido": True})


# ---------------------------------------------------------------- test set-up

@rota("POST", r"/_estado/tickets/(wps|ntk|nepos|linkc|mobilicidade)/(\d+)")
def preparar_ticket(p, prov, codigo):
    """{"minutos": N} makes the ticket enter N minutes ago, unpaid."""
    minutos = int(p.json().get("minutos", 60))
    estado.tickets[prov][codigo] = {"codigo": codigo, "entrada": agora_ms() - minutos * 60000, "pago": 0, "desconto": 0,
                                    "pago_em": None, "saida_ate": None, "consulta": None}
    return resp_json({"codigo": codigo, "tarifa": tarifa(minutos)})
