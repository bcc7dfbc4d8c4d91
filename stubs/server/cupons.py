# Replacement server, coupons part: coupon lists by campaign/store, view by id or key, issuing to
# the logged-in client, "my coupons" grouped by status, view pixel, QR image. Used by tests and
# the local run; not the real service.
from datetime import timedelta
from urllib.parse import unquote

from comum import (Erro, Resposta, data_rel, erros, estado, hoje, png_qr, reinicio, resp_json, rota,
                   sha1, url_imagem)
import catalogo
import conta


@reinicio
def _iniciar(est):
    est.cupons_emitidos = {}    # id -> {id, codigo, cupom_id, cliente_id, emitido_em, utilizado_em, cancelado}
    est.visualizacoes = {}      # cupom id -> contagem do pixel


def emitidos_do_cupom(cupom_id):
    return [e for e in estado.cupons_emitidos.values() if e["cupom_id"] == cupom_id and not e["cancelado"]]


def esgotado(c):
    return len(emitidos_do_cupom(c["id"])) >= c["quantidade"]


def campanha(c):
    for camp in estado.dados["campanhas_cupom"]:
        if camp["id"] == c.get("campanha_id"):
            return camp
    return None


def visivel(c):
    """Listed publicly: not a loyalty coupon, not expired, not in a private campaign."""
    camp = campanha(c)
    return (c["funcionamento"] != "fidelidade" and data_rel(c["data_fim"]) >= hoje().isoformat()
            and (camp is None or camp["publica"]))


def campanha_json(camp):
    return {"id": camp["id"], "nome": camp["nome"], "imagem": url_imagem("campanha-%d" % camp["id"]), "publica": camp["publica"]}


def cupom_json(c):
    cat = catalogo.por_id("categorias_cupom", c["categoria_id"])
    j = {"id": c["id"], "descricao": c["descricao"], "observacao": c.get("observacao"), "preco": c.get("preco"),
         "chave": c["chave"], "data_fim": data_rel(c["data_fim"]), "funcionamento": c["funcionamento"],
         "esgotado": esgotado(c), "imagem": url_imagem("cupom-%d" % c["id"]), "parceiro": c.get("parceiro"),
         "categoria": {"id": cat["id"], "nome": cat["nome"]},
         "loja": catalogo.loja_json(catalogo.por_id("lojas", c["loja_id"]))}
    if campanha(c):
        j["campanha"] = campanha_json(campanha(c))
    return j


def status_temporal(e):
    cupom = next(c for c in estado.dados["cupons"] if c["id"] == e["cupom_id"])
    fim = data_rel(cupom["data_fim"])
    if e["cancelado"]:
        return "cancelado"
    if e["utilizado_em"]:
        return "consumido"
    if fim < hoje().isoformat():
        return "expirado"
    if fim <= (hoje() + timedelta(days=3)).isoformat():
        return "a_expirar"
    return "emitido"


def emitido_json(e, p):
    c = catalogo.por_id("cupons", e["cupom_id"])
    cli = estado.clientes[e["cliente_id"]]
    return {"id": e["id"], "codigo": e["codigo"], "data_fim": data_rel(c["data_fim"]), "emitido_em": e["emitido_em"],
            "utilizado_em": e["utilizado_em"], "status_temporal": status_temporal(e),
            "info_cliente": "%s - CPF ***.%s.***-%s" % (cli["nome"], cli["cpf"][3:6], cli["cpf"][-2:]),
            "cupom": cupom_json(c), "url_resgate": "%s/cupons/resgate/%s" % (p.base, e["codigo"])}


@rota("GET", r"/api/v2/cupons\.json")
def listar(p):
    d = estado.dados
    camp, loja = p.consulta.get("campanha"), p.consulta.get("loja")
    if camp:
        lista = [c for c in d["cupons"] if str(c.get("campanha_id")) == camp and c["funcionamento"] != "fidelidade"
                 and data_rel(c["data_fim"]) >= hoje().isoformat()]
        campanhas = []
    elif loja:
        lista = [c for c in d["cupons"] if str(c["loja_id"]) == loja and visivel(c)]
        campanhas = []
    else:
        lista = [c for c in d["cupons"] if visivel(c)]
        campanhas = [x for x in d["campanhas_cupom"] if x["publica"]]
    return resp_json({"cupons": [{"cupom": cupom_json(c)} for c in lista],
                      "campanhas": [{"campanha": campanha_json(x)} for x in campanhas]})


@rota("GET", r"/api/v1/cupons/(\d+)\.json")
def ver(p, ident):
    for c in estado.dados["cupons"]:
        if str(c["id"]) == ident:
            return resp_json({"cupom": cupom_json(c)})
    raise erros(400, "Cupom não encontrado.")


@rota("GET", r"/api/v1/cupons/chave/([^/]+)\.json")
def ver_por_chave(p, chave):
    chave = unquote(chave)
    for c in estado.dados["cupons"]:
        if c["chave"].lower() == chave.lower():
            if data_rel(c["data_fim"]) < hoje().isoformat():
                raise erros(400, "Este cupom expirou.")
            return resp_json({"cupom": cupom_json(c)})
    raise erros(400, "Nenhum cupom encontrado com esta chave.")


@rota("POST", r"/api/v1/cupons_emitidos\.json")
def emitir(p):
    cli = conta.exigir_sessao(p)
    ident = p.form().get("cupom", "")
    c = next((x for x in estado.dados["cupons"] if str(x["id"]) == ident), None)
    if c is None:
        raise erros(400, "Cupom não encontrado.")
    if data_rel(c["data_fim"]) < hoje().isoformat():
        raise erros(400, "Este cupom expirou.")
    if c["funcionamento"] == "fidelidade" and not cli.get("fidelidade"):
        raise erros(400, "Cupom exclusivo para participantes do Clube.")
    if any(e["cliente_id"] == cli["id"] for e in emitidos_do_cupom(c["id"])):
        raise erros(400, "Você já resgatou este cupom.")
    if esgotado(c):
        raise erros(400, "Cupom esgotado.")
    novo = estado.novo_id("cupom_emitido")
    e = {"id": novo, "codigo": sha1("%s-%s-%s" % (cli["id"], c["id"], novo))[:8].upper(), "cupom_id": c["id"],
         "cliente_id": cli["id"], "emitido_em": hoje().isoformat(), "utilizado_em": None, "cancelado": False}
    estado.cupons_emitidos[novo] = e
    return resp_json(emitido_json(e, p))


@rota("GET", r"/api/v1/cupons_emitidos\.json")
def meus(p):
    cli = conta.exigir_sessao(p)
    grupos = {}
    for e in sorted(estado.cupons_emitidos.values(), key=lambda e: -e["id"]):
        if e["cliente_id"] == cli["id"]:
            grupos.setdefault(status_temporal(e), []).append(emitido_json(e, p))
    return resp_json(grupos)


@rota("GET", r"/api/v1/cupons_emitidos/(\d+)\.json")
def emitido(p, ident):
    cli = conta.exigir_sessao(p)
    e = estado.cupons_emitidos.get(int(ident))
    if not e or e["cliente_id"] != cli["id"]:
        raise erros(400, "Cupom emitido não encontrado.")
    return resp_json(emitido_json(e, p))


@rota("GET", r"/api/v1/pixel/cupons/(\d+)\.json")
def pixel(p, ident):
    n = estado.visualizacoes.get(int(ident), 0) + 1
    estado.visualizacoes[int(ident)] = n
    return resp_json({"cupom": int(ident), "visualizacoes": n})


@rota("GET", r"/api/v1/fidelidade/cupons\.json")
def cupons_fidelidade(p):
    conta.exigir_sessao(p)
    return resp_json([{"cupom": cupom_json(c)} for c in estado.dados["cupons"]
                      if c["funcionamento"] == "fidelidade" and data_rel(c["data_fim"]) >= hoje().isoformat()])


@rota("GET", r"/qrcode")
def qrcode(p):
    return Resposta(png_qr(p.consulta.get("dados", "")), "image/png")


@rota("POST", r"/_estado/cupons/(\d+)")
def admin_cupom(p, ident):
    c = catalogo.por_id("cupons", int(ident))
    c["quantidade"] = int(p.json()["quantidade"])
    return resp_json({"cupom": c["id"], "quantidade": c["quantidade"], "esgotado": esgotado(c)})


@rota("POST", r"/_estado/cupons_emitidos/([A-Z0-9]+)/(consumir|cancelar)")
def admin_consumir(p, codigo, acao):
    for e in estado.cupons_emitidos.values():
        if e["codigo"] == codigo:
            if acao == "consumir":
                e["utilizado_em"] = hoje().isoformat()
            else:
                e["cancelado"] = True
            return resp_json({"codigo": codigo, "status_temporal": status_temporal(e)})
    raise Erro(404, {"errors": ["Cupom emitido não encontrado."]})
