# Replacement server, account and loyalty part: register, login (e-mail or CPF), Facebook id
# lookup, complete registration, edit, passwords, children, partner links (NTK, NEPOS,
# Mobilicidade), Antecipado token, loyalty club (join, rules, balance, statement, notice,
# benefits, receipts by URL or photo). Used by tests and the local run; not the real service.
import json
import math
import re
import uuid
from datetime import timedelta
from urllib.parse import parse_qs, urlparse

from comum import (Erro, Resposta, agora, cpf_valido, data_para_iso, digitos, email_valido, erros, estado,
                   hoje, reinicio, resp_json, rota, sha1, token, url_imagem)
import estacionamento
import mobilicidade

COOKIE = "_cataratas_sessao"
CAMPOS = ["nome", "cpf", "rg", "email", "sexo", "tipo_logradouro", "logradouro", "numero", "complemento",
          "bairro", "cidade", "estado", "cep", "ddd", "telefone", "data_nascimento"]
BRANCO = "não pode ficar em branco"
INVALIDO = "não é válido"


@reinicio
def _iniciar(est):
    est.clientes = {}
    est.sessoes = {}          # valor do cookie -> id do cliente
    est.emails = []           # mensagens "enviadas" (recuperação de senha)
    est.recibos_imagens = {}  # id do recibo -> bytes JPEG
    for semente in est.dados["contas"]:
        c = novo_cliente(dict(semente, senha=semente["senha"]))
        if semente.get("fb_id"):
            c["identidades"]["facebook"] = {"codigo": semente["fb_id"]}
        if semente.get("fidelidade"):
            aderir(c, "padrao")
            c["fidelidade"]["regulamento_aceito"] = semente["fidelidade"].get("regulamento_aceito", False)
            for dias, descricao, pontos in semente["fidelidade"]["pontos"]:
                lancar(c, descricao, pontos, hoje() + timedelta(days=dias))


# ---------------------------------------------------------------- clients and sessions

def novo_cliente(campos):
    ident = estado.novo_id("cliente")
    c = {k: campos.get(k) or "" for k in CAMPOS}
    c.update(id=ident, uuid=str(uuid.uuid5(uuid.NAMESPACE_URL, "cataratas/%d/%s" % (ident, c["cpf"]))),
             senha=campos.get("senha") or "", senha_temporaria=None, troca_senha=False,
             identidades={}, fidelidade=None, filhos={})
    estado.clientes[ident] = c
    return c


def cliente_json(c):
    j = {k: c.get(k, "") for k in CAMPOS}
    j.update(id=c["id"], uuid=c["uuid"], troca_senha=c["troca_senha"], interesses=[])
    for nome, valor in c["identidades"].items():
        j["identidade_" + nome] = dict(valor)
    f = c["fidelidade"]
    if f:
        saldo = saldos(c)
        d = estado.dados["fidelidade"]
        j.update(identidade_clube={"codigo": f["codigo"], "tipo": f["tipo"], "data_adesao": f["data_adesao"]},
                 regulamento_aceito=f["regulamento_aceito"], modalidade=f["modalidade"],
                 codigo_modalidade=f["codigo_modalidade"], validade=f["validade"],
                 data_atualizacao_saldo=agora().strftime("%Y-%m-%d %H:%M"), extrato_fidelidade=extrato(c), **saldo)
    return j


def resposta_cliente(c, nova_sessao=False):
    cookie = None
    if nova_sessao:
        valor = token("sessao", c["id"])[:40]
        estado.sessoes[valor] = c["id"]
        cookie = "%s=%s" % (COOKIE, valor)
    return resp_json({"cliente": cliente_json(c)}, cookie=cookie)


def valor_sessao(p):
    for parte in p.cabecalho("Cookie").split(";"):
        nome, igual, valor = parte.strip().partition("=")
        if (nome == COOKIE and valor in estado.sessoes) or (not igual and nome in estado.sessoes):
            return valor or nome
    return None


def cliente_da_sessao(p):
    valor = valor_sessao(p)
    return estado.clientes.get(estado.sessoes.get(valor)) if valor else None


def exigir_sessao(p):
    c = cliente_da_sessao(p)
    if c is None:
        raise erros(401, "Sessão expirada. Entre novamente na sua conta.")
    return c


def por_login(login):
    login = (login or "").strip().lower()
    for c in estado.clientes.values():
        if (("@" in login and c["email"] == login)
                or ("@" not in login and digitos(login) and c["cpf"] == digitos(login))):
            return c
    return None


def outro_com(campo, valor, exceto=None):
    return any(c[campo] == valor and c is not exceto for c in estado.clientes.values()) if valor else False


def validar(f, obrigatorios, atual=None):
    """Normalized values and the {"campo": ["mensagem"]} errors the app shows."""
    v = {k: (f.get(k) or "").strip() for k in CAMPOS + ["senha"] if k in f}
    e = {}
    for campo in obrigatorios:
        if not v.get(campo):
            e[campo] = [BRANCO]
    if v.get("cpf"):
        if cpf_valido(v["cpf"]):
            v["cpf"] = digitos(v["cpf"])
        else:
            e["cpf"] = [INVALIDO]
    if v.get("email"):
        v["email"] = v["email"].lower()
        if not email_valido(v["email"]):
            e["email"] = [INVALIDO]
    if v.get("sexo") and v["sexo"].upper() not in ("M", "F"):
        e["sexo"] = [INVALIDO]
    elif v.get("sexo"):
        v["sexo"] = v["sexo"].upper()
    if v.get("data_nascimento"):
        iso = data_para_iso(v["data_nascimento"])
        if not iso:
            e["data_nascimento"] = ["não é uma data válida"]
        elif iso > hoje().isoformat():
            e["data_nascimento"] = ["não pode ser uma data futura"]
        else:
            v["data_nascimento"] = iso
    if v.get("senha") and len(v["senha"]) < 6:
        e["senha"] = ["é muito curta (mínimo: 6 caracteres)"]
    if v.get("estado") and not re.fullmatch(r"[A-Za-z]{2}", v["estado"]):
        e["estado"] = [INVALIDO]
    elif v.get("estado"):
        v["estado"] = v["estado"].upper()
    if v.get("cep") and len(digitos(v["cep"])) != 8:
        e["cep"] = [INVALIDO]
    elif v.get("cep"):
        v["cep"] = digitos(v["cep"])
    if e:
        raise Erro(422, e)
    if outro_com("cpf", v.get("cpf"), atual) or outro_com("email", v.get("email"), atual):
        if atual is None:
            raise erros(423, "Já existe uma conta com este CPF ou e-mail.")
        raise Erro(422, {"cpf" if outro_com("cpf", v.get("cpf"), atual) else "email": ["já está em uso por outra conta"]})
    return v


def conferir_identidade(nome, codigo, dono=None):
    for c in estado.clientes.values():
        if c is not dono and c["identidades"].get(nome, {}).get("codigo") == str(codigo):
            raise erros(409, "Este usuário %s já está vinculado a outra conta." % nome)


IDENTIDADES_FORM = {"facebook": ("fb_id",), "ntk": ("ntk_codigo", "ntk_token", "ntk_chave"),
                    "nepos": ("nepos_codigo", "nepos_token", "nepos_chave"),
                    "mobilicidade": ("mobilicidade_codigo", "mobilicidade_token", "mobilicidade_refresh_token")}


def identidades_do_form(f):
    ids = {}
    for nome, campos in IDENTIDADES_FORM.items():
        if f.get(campos[0]):
            chaves = ("codigo", "token", "refresh_token" if nome == "mobilicidade" else "chave")
            ids[nome] = {k: f.get(c, "") for k, c in zip(chaves, campos)}
    return ids


@rota("POST", r"/conta/clientes\.json")
def cadastrar(p):
    f = p.form()
    ids = identidades_do_form(f)
    v = validar(f, ["nome", "cpf", "email", "sexo", "data_nascimento"] + ([] if ids else ["senha"]))
    for nome, ident in ids.items():
        conferir_identidade(nome, ident["codigo"])
    c = novo_cliente(v)
    c["identidades"].update(ids)
    return resposta_cliente(c, nova_sessao=True)


@rota("POST", r"/_estado/clientes")
def semear_cliente(p):
    """A client as given (fields may be missing, e.g. an incomplete registration), for test scenarios."""
    return resp_json({"id": novo_cliente(p.json())["id"]})


@rota("POST", r"/conta/completar\.json")
def completar(p):
    corpo = p.json()
    dados_cli = corpo.get("cliente") if isinstance(corpo.get("cliente"), dict) else {}
    ident = str(dados_cli.get("id") or "")
    atual = cliente_da_sessao(p) or (estado.clientes.get(int(ident)) if ident.isdigit() else None)
    obrig = ["nome", "cpf", "sexo", "data_nascimento"] + ([] if atual else ["email"])
    v = validar({k: str(x) for k, x in dados_cli.items() if k in CAMPOS and x is not None}, obrig, atual)
    if atual is None:
        atual = novo_cliente(v)
        for nome in IDENTIDADES_FORM:
            ident = dados_cli.get("identidade_" + nome)
            if isinstance(ident, dict) and ident.get("codigo"):
                conferir_identidade(nome, ident["codigo"], atual)
                atual["identidades"][nome] = {k: str(x) for k, x in ident.items()}
    else:
        atual.update(v)
    return resposta_cliente(atual, nova_sessao=True)


@rota("POST", r"/conta/sign_in\.json")
def entrar(p):
    f = p.form()
    if not f.get("login") or not f.get("senha"):
        raise erros(400, "Informe o e-mail ou CPF e a senha.")
    c = por_login(f["login"])
    if c and c["senha"] and f["senha"] == c["senha"]:
        return resposta_cliente(c, nova_sessao=True)
    if c and c["senha_temporaria"] and f["senha"] == c["senha_temporaria"]:
        c["troca_senha"] = True
        return resposta_cliente(c, nova_sessao=True)
    raise erros(401, "E-mail/CPF ou senha inválidos.")


@rota("POST", r"/conta/facebook\.json")
def facebook(p):
    fb = p.form().get("fb_token", "")
    for c in estado.clientes.values():
        if fb and c["identidades"].get("facebook", {}).get("codigo") == fb:
            return resposta_cliente(c, nova_sessao=True)
    raise erros(401, "Nenhuma conta vinculada a este Facebook.")


@rota("POST", r"/conta/sign_out\.json")
def sair(p):
    valor = valor_sessao(p)
    estado.sessoes.pop(valor, None)
    return resp_json({"sessao_encerrada": valor is not None})


@rota("POST", r"/conta/recuperar_senha\.json")
def recuperar_senha(p):
    c = por_login(p.form().get("login", ""))
    if c is None:
        raise erros(400, "Não encontramos uma conta com este e-mail ou CPF.")
    c["senha_temporaria"] = str(int(sha1("%s%s" % (c["id"], agora().isoformat()))[:8], 16))[-6:].zfill(6)
    estado.emails.append({"para": c["email"], "assunto": "Sua senha provisória",
                          "texto": "Use a senha provisória %s para entrar e cadastrar uma nova senha." % c["senha_temporaria"]})
    usuario, dominio = c["email"].split("@")
    return resp_json(["Enviamos uma senha provisória para %s***@%s." % (usuario[:1], dominio)])


@rota("POST", r"/conta/alterar_senha\.json")
def alterar_senha(p):
    c = exigir_sessao(p)
    f = p.form()
    e = {}
    if f.get("senha", "") not in [x for x in (c["senha"], c["senha_temporaria"]) if x]:
        e["senha"] = ["não confere com a senha atual"]
    if len(f.get("password", "")) < 6:
        e["password"] = ["é muito curta (mínimo: 6 caracteres)"]
    if f.get("password_confirmation", "") != f.get("password", ""):
        e["password_confirmation"] = ["não confere com a nova senha"]
    if e:
        raise Erro(422, e)
    c.update(senha=f["password"], senha_temporaria=None, troca_senha=False)
    return resposta_cliente(c)


@rota("GET", r"/conta/me\.json")
def eu(p):
    return resposta_cliente(exigir_sessao(p))


@rota("PUT", r"/conta/clientes\.json")
def editar(p):
    c = exigir_sessao(p)
    v = validar(p.form(), ["nome", "cpf", "email"], c)
    c.update({k: x for k, x in v.items() if k in CAMPOS})
    return resposta_cliente(c)


# ---------------------------------------------------------------- children

def filho_json(c, fh):
    return {"id": fh["id"], "cliente_id": c["id"], "nome": fh["nome"], "sexo": fh["sexo"], "data_nascimento": fh["data_nascimento"]}


@rota("GET", r"/conta/filhos\.json")
def filhos(p):
    c = exigir_sessao(p)
    return resp_json([{"filho": filho_json(c, fh)} for fh in c["filhos"].values()])


@rota("POST", r"/conta/filhos\.json")
def salvar_filho(p):
    c = exigir_sessao(p)
    f = p.form()
    ident = (f.get("id") or "").strip()
    e = {}
    if not f.get("nome", "").strip():
        e["nome"] = [BRANCO]
    if f.get("sexo", "").lower() not in ("feminino", "masculino"):
        e["sexo"] = [INVALIDO if f.get("sexo") else BRANCO]
    nascimento = data_para_iso(f.get("data_nascimento"))
    if not nascimento or nascimento > hoje().isoformat():
        e["data_nascimento"] = ["não é uma data válida" if f.get("data_nascimento") else BRANCO]
    if ident not in ("", "0") and int(ident or 0) not in c["filhos"]:
        raise erros(404, "Filho não encontrado.")
    if e:
        raise Erro(422, e)
    if ident in ("", "0"):
        ident = estado.novo_id("filho")
    fh = {"id": int(ident), "nome": f["nome"].strip(), "sexo": f["sexo"].lower(), "data_nascimento": nascimento}
    c["filhos"][fh["id"]] = fh
    return resp_json({"filho": filho_json(c, fh)})


@rota("DELETE", r"/conta/filhos/(\d+)\.json")
def excluir_filho(p, ident):
    c = exigir_sessao(p)
    fh = c["filhos"].pop(int(ident), None)
    if fh is None:
        raise erros(404, "Filho não encontrado.")
    return resp_json({"filho": filho_json(c, fh), "excluido": True})


# ---------------------------------------------------------------- partner links

def vincular(p, nome, codigo, ident, extras):
    """Partner login -> app account: the logged-in client, the client already linked, or a client to register."""
    dono = next((c for c in estado.clientes.values() if c["identidades"].get(nome, {}).get("codigo") == codigo), None)
    c = cliente_da_sessao(p)
    if c and ((dono and dono is not c) or c["identidades"].get(nome, {}).get("codigo") not in (None, codigo)):
        raise erros(409, "Este usuário %s já está vinculado a outra conta." % nome.upper()
                    if dono and dono is not c else "Sua conta já está vinculada a outro usuário %s." % nome.upper())
    c = c or dono
    if c is None:
        return resp_json({"cliente": dict(extras, **{"identidade_" + nome: ident})})
    c["identidades"][nome] = ident
    return resposta_cliente(c, nova_sessao=True)


@rota("POST", r"/conta/ntk\.json")
def vincular_ntk(p):
    try:
        dados_ntk = json.loads(p.form().get("ntk_json") or "{}")
    except ValueError:
        raise erros(409, "Dados do NTK inválidos.")
    usuario = estacionamento.usuario_parceiro("ntk", dados_ntk.get("idUsuario"), dados_ntk.get("token"))
    if usuario is None:
        raise erros(409, "Sessão do NTK inválida. Entre novamente.")
    ident = {"codigo": str(usuario["id"]), "token": usuario["token"], "chave": usuario["chave"]}
    return vincular(p, "ntk", ident["codigo"], ident, {"nome": usuario["nome"], "email": usuario["email"]})


@rota("POST", r"/conta/mobilicidade\.json")
def vincular_mobilicidade(p):
    try:
        dados_mob = json.loads(p.form().get("mobilicidade_json") or "{}").get("UserResponseData") or {}
    except (ValueError, AttributeError):
        raise erros(400, "Dados da Mobilicidade inválidos.")
    usuario = mobilicidade.usuario_por_token(dados_mob.get("userToken"))
    if usuario is None:
        raise erros(409, "Sessão da Mobilicidade inválida. Entre novamente.")
    ident = {"codigo": str(usuario["id"]), "token": usuario["token"], "refresh_token": usuario["refresh"]}
    return vincular(p, "mobilicidade", ident["codigo"], ident, {"nome": usuario["nome"], "email": usuario["email"]})


@rota("POST", r"/conta/(ntk|nepos|mobilicidade)/criar_cliente\.json")
def criar_cliente_parceiro(p, nome):
    c = exigir_sessao(p)
    if c["identidades"].get(nome):
        raise erros(409, "Sua conta já possui cadastro %s." % nome)
    if nome == "mobilicidade":
        u = mobilicidade.criar_usuario(c["email"], c["nome"], "")
        c["identidades"][nome] = {"codigo": str(u["id"]), "token": u["token"], "refresh_token": u["refresh"]}
    else:
        u = estacionamento.criar_usuario_parceiro(nome, c["email"], c["nome"], "")
        c["identidades"][nome] = {"codigo": str(u["id"]), "token": u["token"], "chave": u["chave"]}
    return resposta_cliente(c)


@rota("POST", r"/conta/mobilicidade/renovar_token\.json")
def renovar_token_mobilicidade(p):
    antigo = p.form_cru().get("mobilicidade_token", "")
    c = cliente_da_sessao(p)
    if c is None:
        c = next((x for x in estado.clientes.values() if antigo and x["identidades"].get("mobilicidade", {}).get("token") == antigo), None)
        if c is None:
            raise erros(401, "Sessão expirada.")
    ident = c["identidades"].get("mobilicidade")
    u = mobilicidade.renovar(ident["codigo"]) if ident else None
    if u is None:
        raise erros(409, "Não foi possível renovar o acesso à Mobilicidade.")
    ident.update(token=u["token"], refresh_token=u["refresh"])
    return resposta_cliente(c)


@rota("POST", r"/conta/antecipado/registrar_token\.json")
def salvar_token_antecipado(p):
    c = exigir_sessao(p)
    c["identidades"]["antecipado"] = {"token": p.form().get("token", "")}
    return resp_json({"token": c["identidades"]["antecipado"]["token"]})


@rota("GET", r"/conta/antecipado/recuperar_token\.json")
def recuperar_token_antecipado(p):
    c = exigir_sessao(p)
    return resp_json({"token": c["identidades"].get("antecipado", {}).get("token") or None})


# ---------------------------------------------------------------- loyalty club

def aderir(c, tipo, modalidade=None, codigo_modalidade=None):
    d = estado.dados["fidelidade"]
    c["fidelidade"] = {"codigo": "CLB%06d" % c["id"], "tipo": tipo, "data_adesao": hoje().isoformat(),
                       "regulamento_aceito": tipo == "pre_cadastro", "modalidade": modalidade or d["modalidade"],
                       "codigo_modalidade": codigo_modalidade or d["codigo_modalidade"],
                       "validade": (hoje() + timedelta(days=365)).isoformat(), "lancamentos": [], "recibos": []}


def lancar(c, descricao, pontos, quando=None):
    quando = quando or hoje()
    validade = estado.dados["fidelidade"]["validade_pontos_dias"]
    c["fidelidade"]["lancamentos"].append({"data": quando.isoformat(), "descricao": descricao, "pontos": pontos,
                                           "expira_em": (quando + timedelta(days=validade)).isoformat() if pontos > 0 else None})


def extrato(c):
    total, linhas = 0, []
    for l in sorted(c["fidelidade"]["lancamentos"], key=lambda l: l["data"]):
        total += l["pontos"]
        linhas.append(dict(l, total=total))
    return list(reversed(linhas))


def saldos(c):
    h = hoje().isoformat()
    limite = (hoje() + timedelta(days=30)).isoformat()
    lanc = c["fidelidade"]["lancamentos"]
    acumulados = sum(l["pontos"] for l in lanc if l["pontos"] > 0)
    utilizados = -sum(l["pontos"] for l in lanc if l["pontos"] < 0)
    expirados = sum(l["pontos"] for l in lanc if l["pontos"] > 0 and l["expira_em"] < h)
    a_expirar = [l for l in lanc if l["pontos"] > 0 and h <= l["expira_em"] <= limite]
    return {"saldo_atual": acumulados - utilizados - expirados, "pontos_acumulados": acumulados,
            "pontos_utilizados": utilizados, "pontos_expirados": expirados,
            "saldo_expirar": sum(l["pontos"] for l in a_expirar),
            "data_expirar": min((l["expira_em"] for l in a_expirar), default="")}


def exigir_membro(p):
    c = exigir_sessao(p)
    if not c["fidelidade"]:
        raise erros(400, "Você ainda não participa do %s." % estado.dados["fidelidade"]["modalidade"])
    return c


@rota("POST", r"/fidelidade/(participar|convidado|participar_com_fila)\.json")
def participar(p, forma):
    c = exigir_sessao(p)
    d = estado.dados["fidelidade"]
    if c["fidelidade"]:
        raise erros(400, "Você já participa do %s." % d["modalidade"])
    if not c["cpf"]:
        raise erros(400, "Complete seu cadastro com o CPF para participar.")
    if forma == "convidado":
        if c["cpf"] not in d["convidados"]:
            raise erros(400, "Não encontramos um convite para o seu CPF.")
        aderir(c, "convidado")
        lancar(c, "Bônus de adesão por convite", d["pontos_adesao_convidado"])
    elif forma == "participar_com_fila":
        pre = next((x for x in d["pre_cadastro"] if x["cpf"] == c["cpf"]), None)
        if pre is None:
            raise erros(400, "Seu CPF não consta na lista de pré-cadastro.")
        aderir(c, "pre_cadastro", pre["modalidade"], pre["codigo_modalidade"])
        lancar(c, "Bônus de adesão", d["pontos_adesao"])
    else:
        aderir(c, "padrao")
        lancar(c, "Bônus de adesão", d["pontos_adesao"])
    return resposta_cliente(c)


@rota("POST", r"/fidelidade/aceitar\.json")
def aceitar(p):
    c = exigir_membro(p)
    c["fidelidade"]["regulamento_aceito"] = True
    return resposta_cliente(c)


@rota("GET", r"/fidelidade/saldo\.json")
def saldo(p):
    return resposta_cliente(exigir_sessao(p))


@rota("GET", r"/fidelidade/extrato\.json")
def extrato_fidelidade(p):
    return resposta_cliente(exigir_membro(p))


@rota("GET", r"/fidelidade/aviso\.json")
def aviso(p):
    exigir_sessao(p)
    return resp_json(estado.dados["fidelidade"]["aviso"])


@rota("GET", r"/fidelidade/beneficios\.json")
def beneficios(p):   # open: the join screen shows them before any login
    secoes = []
    for i, s in enumerate(estado.dados["fidelidade"]["beneficios"], 1):
        secoes.append({"categoria": s["categoria"], "beneficios": [dict(b, imagem=url_imagem("beneficio-%d-%d" % (i, j)))
                                                                   for j, b in enumerate(s["beneficios"], 1)]})
    return resp_json(secoes)


def recibo_json(r):
    return {k: r[k] for k in ("id", "data_envio", "imagem", "url_nfe", "aprovado", "data_avaliacao", "motivo_reprovacao")}


def todos_recibos():
    for c in estado.clientes.values():
        for r in (c["fidelidade"] or {}).get("recibos", []):
            yield c, r


@rota("GET", r"/fidelidade/recibos\.json")
def recibos(p):
    c = exigir_membro(p)
    return resp_json([{"recibo": recibo_json(r)} for r in reversed(c["fidelidade"]["recibos"])])


@rota("POST", r"/fidelidade/recibos\.json")
def enviar_recibo(p):
    c = exigir_membro(p)
    r = {"data_envio": hoje().isoformat(), "imagem": "", "url_nfe": None, "aprovado": False,
         "data_avaliacao": None, "motivo_reprovacao": None}
    if p.cabecalho("Content-Type").lower().startswith("multipart/form-data"):
        parte = p.multipart().get("recibo[imagem]")
        if parte is None or not parte[2]:
            raise erros(400, "Envie a foto da nota fiscal.")
        if not parte[2].startswith(b"\xff\xd8"):
            raise erros(400, "A foto precisa estar no formato JPEG.")
        r["id"] = estado.novo_id("recibo")
        estado.recibos_imagens[r["id"]] = parte[2]
        r["imagem"] = "%s/fidelidade/recibos/%d/imagem.jpg" % (p.base, r["id"])
    else:
        url = p.form().get("recibo[url_nfe]", "").strip()
        if not re.match(r"https?://", url):
            raise erros(400, "O endereço da nota fiscal não é válido.")
        if any(x["url_nfe"] == url for _, x in todos_recibos()):
            raise erros(400, "Esta nota fiscal já foi enviada.")
        consulta = {k.lower(): v[0] for k, v in parse_qs(urlparse(url).query).items()}
        try:
            valor = float(consulta.get("vnf", "").replace(",", "."))
        except ValueError:
            valor = None
        d = estado.dados["fidelidade"]
        pontos = int(math.floor(valor * d["pontos_por_real"])) if valor else d["pontos_nota_sem_valor"]
        r.update(id=estado.novo_id("recibo"), url_nfe=url, aprovado=True, data_avaliacao=hoje().isoformat())
        lancar(c, "Nota fiscal n.º %d aprovada" % r["id"], pontos)
    c["fidelidade"]["recibos"].append(r)
    return resp_json({"recibo": recibo_json(r)})


@rota("GET", r"/fidelidade/recibos/(\d+)/imagem\.jpg")
def imagem_recibo(p, ident):
    dados_img = estado.recibos_imagens.get(int(ident))
    if dados_img is None:
        raise erros(404, "Imagem não encontrada.")
    return Resposta(dados_img, "image/jpeg")


@rota("POST", r"/_estado/recibos/(\d+)/avaliar")
def avaliar_recibo(p, ident):
    corpo = p.json()
    for c, r in todos_recibos():
        if r["id"] == int(ident):
            r.update(aprovado=bool(corpo.get("aprovado")), data_avaliacao=hoje().isoformat(),
                     motivo_reprovacao=None if corpo.get("aprovado") else corpo.get("motivo", "Nota ilegível."))
            if r["aprovado"]:
                lancar(c, "Nota fiscal n.º %d aprovada" % r["id"], int(corpo.get("pontos", estado.dados["fidelidade"]["pontos_nota_sem_valor"])))
            return resp_json({"recibo": recibo_json(r), "saldo_atual": saldos(c)["saldo_atual"]})
    raise erros(404, "Recibo não encontrado.")
