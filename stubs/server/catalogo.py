# Replacement server, mall catalogue part: shopping info, stores, offers, promotions, events,
# films, shows, news RSS, services, floor plan, search, highlights, push tokens and geofence
# alerts, FullLab beacons, contact form, HTML pages. Used by tests and the local run; not the
# real service.
from email.utils import format_datetime
from datetime import datetime, timedelta
from html import escape
from urllib.parse import unquote

from comum import (Erro, Resposta, agora, data_rel, estado, normalizar, reinicio, resp_html, resp_json,
                   rota, url_imagem)
import conta
import cupons


@reinicio
def _iniciar(est):
    est.aparelhos = {}      # token FCM -> {"favoritas": [ids], "plataforma", "cliente_id"}
    est.contatos = []       # mensagens do formulário de contato


def dados():
    return estado.dados


def por_id(colecao, ident):
    for item in dados()[colecao]:
        if str(item["id"]) == str(ident):
            return item
    raise Erro(404, {"errors": ["Registro não encontrado."], "mensagem": "Registro não encontrado."})


def piso_json(piso):
    return {"id": piso["id"], "nome": piso["nome"], "ordem": piso["ordem"], "google_maps": piso["google_maps"]}


def loja_json(loja):
    d = dados()
    piso = por_id("pisos", loja["piso_id"])
    j = {"id": loja["id"], "nome": loja["nome"], "alimentacao": loja["alimentacao"], "area": loja["area"],
         "imagem": url_imagem("loja-%d" % loja["id"]), "thumb": url_imagem("loja-%d-thumb" % loja["id"]),
         "descricao": loja.get("descricao"), "email": loja.get("email"), "url": loja.get("url"),
         "telefones": loja.get("telefones", []), "segmento": {"nome": loja["segmento"]},
         "promo": any(p["loja_id"] == loja["id"] for p in d["promocoes"]),
         "vitrine": any(o["loja_id"] == loja["id"] for o in d["ofertas"]),
         "tem_cupom": any(cupons.visivel(c) and c["loja_id"] == loja["id"] for c in d["cupons"]),
         "onyo": {"ativo": bool(loja.get("onyo"))},
         "pisos": [{"piso": dict(piso_json(piso), geolocalizacao={"latitude": loja["latitude"], "longitude": loja["longitude"]})}]}
    if loja.get("reserva_de_mesa"):
        j["reserva_de_mesa"] = loja["reserva_de_mesa"]
    return j


def oferta_json(oferta, com_loja=True):
    j = {"id": oferta["id"], "nome": oferta["nome"], "descricao": oferta["descricao"], "preco": oferta.get("preco"),
         "destaque": oferta.get("destaque"), "thumb": url_imagem("oferta-%d-thumb" % oferta["id"])}
    for n in range(1, oferta.get("fotos", 1) + 1):
        j["foto_%d" % n] = url_imagem("oferta-%d-%d" % (oferta["id"], n))
    if com_loja:
        j["loja"] = loja_json(por_id("lojas", oferta["loja_id"]))
    return j


def promo_json(promo, com_loja=True):
    j = {"id": promo["id"], "nome": promo["nome"], "descricao": promo["descricao"],
         "validade": data_rel(promo.get("validade")), "chamada": promo.get("chamada"),
         "imagem": url_imagem("promo-%d" % promo["id"]), "thumb": url_imagem("promo-%d-thumb" % promo["id"]),
         "url": promo.get("url"), "titulo_url": promo.get("titulo_url"), "modo_url": promo.get("modo_url"),
         "antecipado": bool(promo.get("antecipado")), "easy_promo": bool(promo.get("easy_promo")),
         "easy_promo_instantaneo": bool(promo.get("easy_promo_instantaneo"))}
    if com_loja and promo.get("loja_id"):
        j["loja"] = loja_json(por_id("lojas", promo["loja_id"]))
    return j


def evento_json(ev):
    return {"id": ev["id"], "nome": ev["nome"], "descricao": ev["descricao"], "inicia_em": data_rel(ev.get("inicia_em")),
            "termina_em": data_rel(ev["termina_em"]), "imagem": url_imagem("evento-%d" % ev["id"]),
            "thumb": url_imagem("evento-%d-thumb" % ev["id"]), "url": ev.get("url"),
            "titulo_url": ev.get("titulo_url"), "modo_url": ev.get("modo_url")}


def filme_json(f, base=""):
    j = {k: v for k, v in f.items() if k != "id_trailer"}
    hoje = agora().replace(hour=9, minute=0, second=0, microsecond=0)
    j.update(imagem=url_imagem("filme-%d" % f["id"]), data_atualizacao=hoje.strftime("%Y-%m-%d %H:%M:%S %z"),
             url_compartilhamento="%s/site/filmes/%d" % (base, f["id"]))
    if f.get("id_trailer"):
        j.update(id_trailer=f["id_trailer"], url_trailer="%s/site/trailers/%s" % (base, f["id_trailer"]))
    return j


def espetaculo_json(e, base=""):
    j = dict(e, imagem=url_imagem("espetaculo-%d" % e["id"]), inicio_exibicao=data_rel(e.get("inicio_exibicao")),
             fim_exibicao=data_rel(e.get("fim_exibicao")), url_compartilhamento="%s/site/teatro/%d" % (base, e["id"]))
    return j


# ---------------------------------------------------------------- shopping, services, plan

@rota("GET", r"/api/v1/conf/shopping/?")
def shopping(p):
    s = dict(dados()["shopping"])
    nomes = s.pop("imagens")
    s.update(imagem_smartphone=url_imagem(nomes[0]), imagem_tablet=url_imagem(nomes[1]),
             logo=url_imagem(nomes[2]), logo_tablet=url_imagem(nomes[3]))
    return resp_json([s])


@rota("GET", r"/api/v1/conf/servicos\.json")
def servicos_shopping(p):
    # ListaServicosShoppingAdapter loads this image URL as it is, so it is absolute.
    return resp_json([dict(s, imagem=p.base + url_imagem("servico-shopping-%d" % i))
                      for i, s in enumerate(dados()["servicos_shopping"], 1)])


@rota("GET", r"/servicos\.json")
def servicos_bairro(p):
    return resp_json([{"categoria": {"id": c["id"], "nome": c["nome"],
                                     "servicos": [{"servico": dict(s, imagem=url_imagem("servico-%d" % s["id"]))}
                                                  for s in c["servicos"]]}}
                      for c in dados()["categorias_servicos"]])


@rota("GET", r"/pisos/google_maps\.json")
def planta(p):
    saida = []
    for piso in sorted(dados()["pisos"], key=lambda x: x["ordem"]):
        j = piso_json(piso)
        j["pontos_de_interesse"] = [{"id": pt["id"], "tipo": pt["tipo"],
                                     "geolocalizacao": {"latitude": pt["latitude"], "longitude": pt["longitude"]}}
                                    for pt in piso["pontos_de_interesse"]]
        j["lojas"] = [{"id": l["id"], "nome": l["nome"], "alimentacao": l["alimentacao"], "area": l["area"], "luc": l.get("luc"),
                       "geolocalizacao": {"latitude": l["latitude"], "longitude": l["longitude"]}}
                      for l in dados()["lojas"] if l["piso_id"] == piso["id"]]
        saida.append(j)
    return resp_json(saida)


# ---------------------------------------------------------------- stores and catalogue

@rota("GET", r"/lojas\.json")
def lojas(p):
    alimentacao = p.consulta.get("alimentacao", "")
    area = p.consulta.get("area", "")
    lista = [l for l in dados()["lojas"]
             if (alimentacao not in ("0", "1") or l["alimentacao"] == (alimentacao == "1"))
             and (area in ("", "null") or l["area"] == area)]
    return resp_json([{"loja": loja_json(l)} for l in sorted(lista, key=lambda l: normalizar(l["nome"]))])


@rota("GET", r"/lojas/(\d+)\.json")
def loja(p, ident):
    return resp_json({"loja": loja_json(por_id("lojas", ident))})


@rota("GET", r"/lojas/(\d+)/ofertas\.json")
def ofertas(p, ident):
    por_id("lojas", ident)
    return resp_json([{"oferta": oferta_json(o)} for o in dados()["ofertas"] if str(o["loja_id"]) == ident])


@rota("GET", r"/lojas/(\d+)/promo\.json")
def promos_loja(p, ident):
    por_id("lojas", ident)
    lista = [{"promo": promo_json(pr)} for pr in dados()["promocoes"] if str(pr["loja_id"]) == ident]
    if not lista:   # the app reads element 0, so an empty list would only surface as a parse error
        raise Erro(404, {"errors": ["Esta loja não tem promoções no momento."]})
    return resp_json(lista)


@rota("GET", r"/promos\.json")
def promos(p):
    return resp_json([{"promo": promo_json(pr)} for pr in dados()["promocoes"]])


@rota("GET", r"/promos/(\d+)\.json")
def promo(p, ident):
    return resp_json({"promo": promo_json(por_id("promocoes", ident))})


@rota("GET", r"/eventos\.json")
def eventos(p):
    atuais = [e for e in dados()["eventos"] if data_rel(e["termina_em"]) >= agora().date().isoformat()]
    return resp_json([{"evento": evento_json(e)} for e in sorted(atuais, key=lambda e: data_rel(e.get("inicia_em") or e["termina_em"]))])


@rota("GET", r"/eventos/(\d+)\.json")
def evento(p, ident):
    return resp_json({"evento": evento_json(por_id("eventos", ident))})


@rota("GET", r"/filmes\.json")
def filmes(p):
    return resp_json([{"filme": filme_json(f, p.base)} for f in dados()["filmes"]])


@rota("GET", r"/espetaculos\.json")
def espetaculos(p):
    return resp_json([{"espetaculo": espetaculo_json(e, p.base)} for e in dados()["espetaculos"]])


def objeto_destaque(tipo, ident, base):
    fabricas = {"evento": ("eventos", evento_json), "filme": ("filmes", lambda f: filme_json(f, base)),
                "promo": ("promocoes", promo_json), "espetaculo": ("espetaculos", lambda e: espetaculo_json(e, base)),
                "oferta": ("ofertas", oferta_json), "cupom": ("cupons", cupons.cupom_json)}
    colecao, fabrica = fabricas[tipo]
    return {tipo: fabrica(por_id(colecao, ident))}


@rota("GET", r"/destaque\.json")
def destaque(p):
    d = dados()["destaque"]
    return resp_json(objeto_destaque(d["tipo"], d["id"], p.base))


@rota("GET", r"/dashboard\.json")
def painel(p):
    return resp_json([objeto_destaque(d["tipo"], d["id"], p.base) for d in dados()["painel"]])


@rota("GET", r"/busca\.json")
def busca(p):
    termo = normalizar(p.consulta.get("termo", "")).strip()
    if not termo:
        return resp_json([])
    areas = dados()["areas"]
    grupos = {}

    def achou(*textos):
        return any(termo in normalizar(t) for t in textos if t)

    def incluir(grupo, titulo, subtitulo, ident, objeto):
        grupos.setdefault(grupo, []).append({"titulo": titulo, "subtitulo": subtitulo, "id": str(ident), "objeto": objeto})

    for l in dados()["lojas"]:
        if achou(l["nome"], l["segmento"]):
            grupo = {areas["loja_padrao"]: "lojas", areas["alimentacao_padrao"]: "alimentacao"}.get(l["area"], l["area"])
            incluir(grupo, l["nome"], l["segmento"], l["id"], loja_json(l))
    for e in dados()["eventos"]:
        if achou(e["nome"]):
            j = evento_json(e)
            incluir("eventos", e["nome"], "Até " + datetime.strptime(j["termina_em"], "%Y-%m-%d").strftime("%d/%m"), e["id"], j)
    for f in dados()["filmes"]:
        if achou(f["nome"], f.get("nome_original")):
            incluir("filmes", f["nome"], f["categoria"], f["id"], filme_json(f, p.base))
    for o in dados()["ofertas"]:
        if achou(o["nome"]):
            incluir("ofertas", o["nome"], por_id("lojas", o["loja_id"])["nome"], o["id"], oferta_json(o))
    for pr in dados()["promocoes"]:
        if achou(pr["nome"], pr.get("chamada")):
            incluir("promos", pr["nome"], pr.get("chamada") or "", pr["id"], promo_json(pr))
    for e in dados()["espetaculos"]:
        if achou(e["nome"]):
            incluir("espetaculos", e["nome"], e["categoria"], e["id"], espetaculo_json(e, p.base))
    for c in dados()["cupons"]:
        if cupons.visivel(c) and achou(c["descricao"]):
            incluir("cupom", c["descricao"], por_id("lojas", c["loja_id"])["nome"], c["id"], cupons.cupom_json(c))
    for i, s in enumerate(dados()["servicos_shopping"], 1):
        if achou(s["titulo"]):
            incluir("servicos", s["titulo"], s["localizacao"], i, None)
    return resp_json([{"grupo": g, "resultados": r} for g, r in grupos.items()])


# ---------------------------------------------------------------- news

@rota("GET", r"/noticias\.xml")
def noticias(p):
    itens = []
    for i, n in enumerate(dados()["noticias"], 1):
        quando = (agora() - timedelta(days=n["dias_atras"])).replace(hour=10, minute=0, second=0, microsecond=0)
        itens.append("<item><title>%s</title><link>%s/site/noticias/%d</link><description>%s</description>"
                     "<pubDate>%s</pubDate><content:encoded><![CDATA[%s]]></content:encoded></item>"
                     % (escape(n["titulo"]), p.base, i, escape(n["descricao"]), format_datetime(quando), n["conteudo"]))
    xml = ('<?xml version="1.0" encoding="UTF-8"?>\n<rss version="2.0" xmlns:content="http://purl.org/rss/1.0/modules/content/">'
           "<channel><title>%s</title><link>%s/site</link><description>Notícias</description>%s</channel></rss>"
           % (escape(dados()["shopping"]["nome"]), p.base, "".join(itens)))
    return Resposta(xml.encode("utf-8"), "application/rss+xml; charset=utf-8")


# ---------------------------------------------------------------- push token and geofence alerts

@rota("POST", r"/aparelhos\.json")
def aparelhos(p):
    campos = p.form_cru()
    tok = campos.get("token", "")
    if not tok:
        raise Erro(422, {"token": ["não pode ficar em branco"]})
    favoritas = [int(x) for x in campos.get("favoritas", "").split(",") if x.strip().isdigit()]
    cliente = conta.cliente_da_sessao(p)
    estado.aparelhos[tok] = {"favoritas": favoritas, "plataforma": campos.get("plataforma", ""),
                             "cliente_id": cliente["id"] if cliente else None}
    return resp_json({"token": tok, "favoritas": favoritas})


@rota("GET", r"/alertas/(.+)\.json")
def alertas(p, tok):
    tok = unquote(tok)
    aparelho = estado.aparelhos.get(tok)
    if not aparelho:
        return resp_json({})
    favoritas = aparelho["favoritas"]
    promos = [pr for pr in dados()["promocoes"] if pr["loja_id"] in favoritas]
    cupons_fav = [c for c in dados()["cupons"] if c["loja_id"] in favoritas and cupons.visivel(c)]
    alerta = {}
    if promos:   # a promotion of a favourite store first, then one of its coupons
        pr = promos[0]
        alerta = {"alerta": {"id": 1000 + pr["id"], "texto": "%s: %s" % (por_id("lojas", pr["loja_id"])["nome"], pr.get("chamada") or pr["nome"])},
                  "tipo": "promo", "promo_id": pr["id"], "promo_nome": pr["nome"], "promo_imagem": url_imagem("promo-%d" % pr["id"]),
                  "easy_promo": str(bool(pr.get("easy_promo"))).lower(), "easy_promo_instantaneo": "false"}
    elif cupons_fav:
        c = cupons_fav[0]
        alerta = {"alerta": {"id": 2000 + c["id"], "texto": "Cupom disponível: " + c["descricao"]}, "tipo": "cupom",
                  "cupom_id": c["id"], "cupom_funcionamento": c["funcionamento"], "cupom_nome": c["descricao"],
                  "cupom_imagem": url_imagem("cupom-%d" % c["id"])}
    versao = estado.versao
    if alerta and versao["obrigatoria"] != dados()["configuracao"]["versao"]["obrigatoria"]:
        alerta["versao_obrigatoria"] = {"versao": versao["obrigatoria"], "texto": versao["mensagem_obrigatoria"], "url": versao["url"]}
    return resp_json(alerta)


# ---------------------------------------------------------------- FullLab beacons

@rota("POST", r"/fulllab/devices/list")
def beacons(p):
    return resp_json({"result": [{"major": b["major"], "minor": b["minor"]} for b in dados()["beacons"]]})


@rota("POST", r"/fulllab/campaigns/get")
def campanha_beacon(p):
    f = p.form()
    for b in dados()["beacons"]:
        if str(b["major"]) == f.get("major") and str(b["minor"]) == f.get("minor"):
            c = dict(b["campanha"], image=p.base + url_imagem("beacon-%s" % b["campanha"]["id"]))
            return resp_json({"success": True, "campaign": [c]})
    return resp_json({"success": False, "campaign": [], "message": "Nenhuma campanha para este beacon."})


# ---------------------------------------------------------------- contact form (ISO-8859-1 or UTF-8 form)

@rota("POST", r"/contato/?contact_submit")
def contato(p):
    f = p.form()
    nome, email, mensagem = (f.get("contact[%s]" % k, "").strip() for k in ("nome", "email", "mensagem"))
    faltando = [rotulo for rotulo, v in (("Nome", nome), ("E-mail", email), ("Mensagem", mensagem)) if not v]
    if faltando or "@" not in email:
        erro = "Preencha: " + ", ".join(faltando) if faltando else "E-mail inválido."
        return resp_html('<html><body><p id="contact-error">%s</p></body></html>' % escape(erro))
    estado.contatos.append({"nome": nome, "email": email, "assunto": f.get("contact[assunto]", ""),
                            "telefone": f.get("contact[telefone]", ""), "mensagem": mensagem, "recebido_em": agora().isoformat()})
    return resp_html('<html><body><p id="contact-message">Obrigado.</p><p>Mensagem n.º %d recebida.</p></body></html>'
                     % len(estado.contatos))


# ---------------------------------------------------------------- HTML pages opened in WebViews

def pagina(titulo, corpo):
    return resp_html('<!DOCTYPE html><html lang="pt-BR"><head><meta charset="utf-8"><meta name="viewport" '
                     'content="width=device-width"><title>%s</title></head><body><h1>%s</h1>%s</body></html>'
                     % (escape(titulo), escape(titulo), corpo))


@rota("GET", r"/api/v1/fidelidade/regulamento")
def regulamento(p):
    f = dados()["fidelidade"]
    itens = "".join("<li>%s</li>" % escape(t) for t in f["regulamento"])
    return pagina("Regulamento do " + f["modalidade"], "<p>Plataforma: %s</p><ol>%s</ol>" % (escape(p.consulta.get("plataforma", "")), itens))


@rota("GET", r"/docs/termos_conta_shopping\.html")
def termos(p):
    return pagina("Termos de uso da conta", "<p>Ao criar sua conta no %s você concorda com o uso dos seus dados para "
                  "identificação nos serviços do aplicativo (cupons, estacionamento e Clube).</p>" % escape(dados()["shopping"]["nome"]))


@rota("GET", r"/site(/.*)?")
def site(p, resto=None):
    return pagina(dados()["shopping"]["nome"], "<p>Página de demonstração: %s</p>" % escape(resto or "/"))
