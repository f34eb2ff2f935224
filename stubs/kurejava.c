/*
 * Stand-in for the native relation-algebra library "kurejava", which can't be had.
 * A small working replacement written from its Java callers (Kurejava, KurejavaOO,
 * Context.checkLibrary, TestApplication): rel managers holding boolean relations, and
 * terms, functions and programs evaluated over them. See README.md for what it supports.
 */
#include <jni.h>
#include <ctype.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_TREE_DEPTH 500
#define MAX_EVAL_DEPTH 2000

typedef struct Mat { int rows, cols; unsigned char *bits; } Mat;

typedef struct Rel { int id; char *name; Mat *mat; struct Rel *next; } Rel;

/* op: '|' '&' '*' binary, '-' '^' unary, 'n' a name, 'c' a call of name with n arguments */
typedef struct Node { char op; char *name; int n, depth; struct Node **kid; } Node;

/* A function or program. A function is one RETURN statement. Names: params, then vars. */
typedef struct Def {
    char *name;
    int nparams, nnames, nstmts;
    char **names;
    int *targets; /* index of the assigned name, -1 for RETURN */
    Node **terms;
    struct Def *next;
} Def;

typedef struct Mgr { int id; Rel *rels; Def *defs; struct Mgr *next; } Mgr;

static Mgr *managers;
static int serial;      /* handle ids; never reused, so stale handles stay stale */
static int debugMode;
static int evalDepth;
static JNIEnv *env;
static jclass cls;

#define ENTER (env = e, cls = c)

/* ---------------------------------------------------------------- messages */

/* Calls Kurejava.command or commandAndAcknowledge("print", text); answer takes the latter's. */
static void call(const char *method, const char *sig, const char *text, int *answer)
{
    if ((*env)->ExceptionCheck(env))
        return;
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, method, sig);
    if (mid == NULL)
        return;
    jstring type = (*env)->NewStringUTF(env, "print");
    jstring str = (*env)->NewStringUTF(env, text);
    if (answer)
        *answer = (*env)->CallStaticIntMethod(env, cls, mid, type, str);
    else
        (*env)->CallStaticVoidMethod(env, cls, mid, type, str);
    (*env)->DeleteLocalRef(env, type);
    (*env)->DeleteLocalRef(env, str);
}

static void *say(const char *fmt, ...)
{
    char text[512];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(text, sizeof text - 1, fmt, ap);
    va_end(ap);
    if (n > (int)sizeof text - 2)
        n = sizeof text - 2;
    strcpy(text + n, "\n");
    call("command", "(Ljava/lang/String;Ljava/lang/Object;)V", text, NULL);
    return NULL;
}

/* ---------------------------------------------------------------- matrices */

static Mat *matNew(int rows, int cols)
{
    Mat *m = malloc(sizeof *m);
    if (m == NULL || (m->bits = calloc((size_t)rows * cols, 1)) == NULL) {
        free(m);
        return say("kurejava: no memory for a %d x %d relation", rows, cols);
    }
    m->rows = rows;
    m->cols = cols;
    return m;
}

static void matFree(Mat *m)
{
    if (m) {
        free(m->bits);
        free(m);
    }
}

static Mat *matCopy(const Mat *a)
{
    Mat *m = matNew(a->rows, a->cols);
    if (m)
        memcpy(m->bits, a->bits, (size_t)a->rows * a->cols);
    return m;
}

#define AT(m, r, c) ((m)->bits[(size_t)(r) * (m)->cols + (c)])

/* ---------------------------------------------------------------- handles */

static jbyteArray handle(int mgrId, int relId)
{
    jint ids[2] = { mgrId, relId };
    int len = relId ? 8 : 4;
    jbyteArray h = (*env)->NewByteArray(env, len);
    if (h)
        (*env)->SetByteArrayRegion(env, h, 0, len, (jbyte *)ids);
    return h;
}

static Mgr *mgrOf(jbyteArray h)
{
    jint id;
    if (h != NULL && (*env)->GetArrayLength(env, h) == 4) {
        (*env)->GetByteArrayRegion(env, h, 0, 4, (jbyte *)&id);
        for (Mgr *m = managers; m; m = m->next)
            if (m->id == id)
                return m;
    }
    return say("kurejava: bad rel manager handle");
}

static Rel *relOf(Mgr *m, jbyteArray h)
{
    jint ids[2];
    if (m == NULL)
        return NULL;
    if (h != NULL && (*env)->GetArrayLength(env, h) == 8) {
        (*env)->GetByteArrayRegion(env, h, 0, 8, (jbyte *)ids);
        for (Rel *r = m->rels; r && ids[0] == m->id; r = r->next)
            if (r->id == ids[1])
                return r;
    }
    return say("kurejava: bad relation handle");
}

static char *str(jstring s)
{
    if (s == NULL)
        return say("kurejava: missing text");
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = utf ? strdup(utf) : NULL;
    if (utf)
        (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

/* ---------------------------------------------------------------- store */

static Rel **findRel(Mgr *m, const char *name)
{
    Rel **p = &m->rels;
    while (*p && strcmp((*p)->name, name) != 0)
        p = &(*p)->next;
    return p;
}

static void relFree(Rel **p)
{
    Rel *r = *p;
    *p = r->next;
    matFree(r->mat);
    free(r->name);
    free(r);
}

/* Stores mat under name, replacing a relation of that name; takes mat. */
static Rel *putRel(Mgr *m, const char *name, Mat *mat)
{
    Rel **p = findRel(m, name);
    if (*p)
        relFree(p);
    Rel *r = malloc(sizeof *r);
    r->id = ++serial;
    r->name = strdup(name);
    r->mat = mat;
    r->next = m->rels;
    m->rels = r;
    return r;
}

static void nodeFree(Node *t)
{
    if (t == NULL)
        return;
    for (int i = 0; i < t->n; i++)
        nodeFree(t->kid[i]);
    free(t->kid);
    free(t->name);
    free(t);
}

static void defFree(Def *d)
{
    for (int i = 0; i < d->nnames; i++)
        free(d->names[i]);
    for (int i = 0; i < d->nstmts; i++)
        nodeFree(d->terms[i]);
    free(d->names);
    free(d->targets);
    free(d->terms);
    free(d->name);
    free(d);
}

static void mgrFree(Mgr **p)
{
    Mgr *m = *p;
    *p = m->next;
    while (m->rels)
        relFree(&m->rels);
    while (m->defs) {
        Def *d = m->defs;
        m->defs = d->next;
        defFree(d);
    }
    free(m);
}

/* ---------------------------------------------------------------- parser */

static const char *src;
static int nesting;

static void *syntax(const char *what)
{
    return say("kurejava: syntax error, %s at \"%.30s\"", what, src);
}

static int fail(const char *what)
{
    syntax(what);
    return 0;
}

static void skip(void)
{
    while (isspace((unsigned char)*src))
        src++;
}

static int accept(char ch)
{
    skip();
    if (*src != ch)
        return 0;
    src++;
    return 1;
}

static char *ident(void)
{
    skip();
    const char *s = src;
    if (!isalpha((unsigned char)*src) && *src != '_')
        return NULL;
    while (isalnum((unsigned char)*src) || *src == '_')
        src++;
    return strndup(s, src - s);
}

static int keyword(const char *k)
{
    const char *s = src;
    char *id = ident();
    int found = id && strcmp(id, k) == 0;
    free(id);
    if (!found)
        src = s;
    return found;
}

static Node *node(char op, char *name, Node *a, Node *b)
{
    Node *t = calloc(1, sizeof *t);
    t->op = op;
    t->name = name;
    t->kid = malloc(2 * sizeof *t->kid);
    Node *kids[2] = { a, b };
    for (int i = 0; i < 2 && kids[i]; i++) {
        t->kid[t->n++] = kids[i];
        if (kids[i]->depth >= t->depth)
            t->depth = kids[i]->depth + 1;
    }
    if (t->depth > MAX_TREE_DEPTH) {
        nodeFree(t);
        return syntax("term nested too deep");
    }
    return t;
}

static Node *parseLevel(int level);

static Node *parsePrimary(void)
{
    if (accept('(')) {
        Node *t = parseLevel(0);
        if (t && !accept(')')) {
            nodeFree(t);
            return syntax("')' expected");
        }
        return t;
    }
    char *name = ident();
    if (name == NULL)
        return syntax("name expected");
    if (!accept('('))
        return node('n', name, NULL, NULL);
    Node *call = node('c', name, NULL, NULL);
    do {
        Node *arg = call ? parseLevel(0) : NULL;
        if (arg == NULL) {
            nodeFree(call);
            return NULL;
        }
        call->kid = realloc(call->kid, (call->n + 1) * sizeof *call->kid);
        call->kid[call->n++] = arg;
        if (arg->depth >= call->depth)
            call->depth = arg->depth + 1;
    } while (accept(','));
    if (!accept(')')) {
        nodeFree(call);
        return syntax("')' expected");
    }
    return call;
}

static Node *parseUnary(void)
{
    Node *t = NULL;
    if (++nesting > MAX_TREE_DEPTH)
        syntax("term nested too deep");
    else if (accept('-')) {
        if ((t = parseUnary()) != NULL)
            t = node('-', NULL, t, NULL);
    } else
        for (t = parsePrimary(); t && accept('^'); )
            t = node('^', NULL, t, NULL);
    nesting--;
    return t;
}

/* Levels 0..2 are '|', '&' and '*', loosest first, all left-associative. */
static Node *parseLevel(int level)
{
    static const char ops[] = "|&*";
    if (level == 3)
        return parseUnary();
    Node *t = parseLevel(level + 1);
    while (t && accept(ops[level])) {
        Node *u = parseLevel(level + 1);
        if (u == NULL) {
            nodeFree(t);
            return NULL;
        }
        t = node(ops[level], NULL, t, u);
    }
    return t;
}

static int atEnd(void)
{
    skip();
    return *src == '\0';
}

static Node *parseTerm(const char *text)
{
    src = text;
    Node *t = parseLevel(0);
    if (t && !atEnd()) {
        nodeFree(t);
        return syntax("unexpected text");
    }
    return t;
}

static int addName(Def *d)
{
    char *name = ident();
    if (name == NULL)
        return fail("name expected");
    d->names = realloc(d->names, (d->nnames + 1) * sizeof *d->names);
    d->names[d->nnames++] = name;
    return 1;
}

static int addStmt(Def *d, int target)
{
    Node *t = parseLevel(0);
    if (t == NULL)
        return 0;
    d->targets = realloc(d->targets, (d->nstmts + 1) * sizeof *d->targets);
    d->terms = realloc(d->terms, (d->nstmts + 1) * sizeof *d->terms);
    d->targets[d->nstmts] = target;
    d->terms[d->nstmts++] = t;
    return 1;
}

/* name(P1, ..., Pn), n at least 1 */
static Def *parseHeader(const char *text)
{
    src = text;
    Def *d = calloc(1, sizeof *d);
    int ok = (d->name = ident()) != NULL && accept('(');
    if (!ok)
        syntax("name( expected");
    while (ok && (ok = addName(d)) && accept(','))
        ;
    if (ok && !accept(')'))
        ok = fail("')' expected");
    d->nparams = d->nnames;
    if (!ok) {
        defFree(d);
        return NULL;
    }
    return d;
}

/* name(P1, ..., Pn) = term */
static Def *parseFunction(const char *text)
{
    Def *d = parseHeader(text);
    if (d == NULL)
        return NULL;
    int ok = accept('=') ? addStmt(d, -1) : fail("'=' expected");
    if (ok && !atEnd())
        ok = fail("unexpected text");
    if (!ok) {
        defFree(d);
        return NULL;
    }
    return d;
}

static int nameIndex(Def *d, const char *name, int from)
{
    for (int i = d->nnames - 1; i >= from; i--)
        if (strcmp(d->names[i], name) == 0)
            return i;
    return -1;
}

/* name(P1, ..., Pn) [DECL X1, ..., Xk] BEG X1 = term; ... RETURN term END. */
static Def *parseProgram(const char *text)
{
    Def *d = parseHeader(text);
    if (d == NULL)
        return NULL;
    int ok = 1;
    if (keyword("DECL"))
        while ((ok = addName(d)) && accept(','))
            ;
    if (ok && !keyword("BEG"))
        ok = fail("BEG expected");
    while (ok && !keyword("RETURN")) {
        char *target = ident();
        int index = target ? nameIndex(d, target, d->nparams) : -1;
        free(target);
        if (index < 0)
            ok = fail("declared variable expected");
        else if (!accept('='))
            ok = fail("'=' expected");
        else if ((ok = addStmt(d, index)) && !accept(';'))
            ok = fail("';' expected");
    }
    if (ok)
        ok = addStmt(d, -1);
    if (ok && !(keyword("END") && accept('.') && atEnd()))
        ok = fail("END. expected");
    if (!ok) {
        defFree(d);
        return NULL;
    }
    return d;
}

/* Adds d to m, asking first before it replaces a definition of the same name. */
static int define(Mgr *m, Def *d)
{
    Def **p = &m->defs;
    while (*p && strcmp((*p)->name, d->name) != 0)
        p = &(*p)->next;
    if (*p) {
        char question[256];
        int answer = 1;
        snprintf(question, sizeof question,
                 "kurejava: %.100s is already defined, replace it? (0 = yes)\n", d->name);
        call("commandAndAcknowledge", "(Ljava/lang/String;Ljava/lang/Object;)I", question, &answer);
        if (answer != 0) {
            say("kurejava: %s not replaced", d->name);
            defFree(d);
            return 0;
        }
        Def *old = *p;
        *p = old->next;
        defFree(old);
    }
    d->next = m->defs;
    m->defs = d;
    return 1;
}

/* ---------------------------------------------------------------- evaluation */

static Mat *eval(Mgr *m, Def *d, Mat **vals, Node *t);

/* The base function f (I, O, L, epsi, eq: 0 to 4) of its arguments a. */
static Mat *base(int f, Mat **a)
{
    Mat *r, *x = a[0];
    if (f == 4) {
        if (x->rows != a[1]->rows || x->cols != a[1]->cols)
            return say("kurejava: eq of relations of different size");
        if ((r = matNew(1, 1)) != NULL)
            r->bits[0] = memcmp(x->bits, a[1]->bits, (size_t)x->rows * x->cols) == 0;
        return r;
    }
    if (f == 3) {
        if (x->rows > 16)
            return say("kurejava: epsi of a relation with %d rows (16 at most)", x->rows);
        if ((r = matNew(x->rows, 1 << x->rows)) != NULL)
            for (int i = 0; i < r->rows; i++)
                for (int j = 0; j < r->cols; j++)
                    AT(r, i, j) = (j >> i) & 1;
        return r;
    }
    if ((r = matNew(x->rows, x->cols)) != NULL)
        for (int i = 0; i < r->rows; i++)
            for (int j = 0; j < r->cols; j++)
                AT(r, i, j) = f == 2 || (f == 0 && i == j);
    return r;
}

static Mat *callDef(Mgr *m, Def *d, Mat **args)
{
    Mat **vals = calloc(d->nnames, sizeof *vals), *result = NULL;
    memcpy(vals, args, d->nparams * sizeof *vals);
    for (int i = 0; i < d->nstmts; i++) {
        Mat *v = eval(m, d, vals, d->terms[i]);
        if (v == NULL || d->targets[i] < 0) {
            result = v;
            break;
        }
        matFree(vals[d->targets[i]]);
        vals[d->targets[i]] = v;
    }
    for (int i = d->nparams; i < d->nnames; i++)
        matFree(vals[i]);
    free(vals);
    return result;
}

static Mat *evalCall(Mgr *m, Def *d, Mat **vals, Node *t)
{
    static const char *names[] = { "I", "O", "L", "epsi", "eq" };
    int b = 0;
    while (b < 5 && strcmp(names[b], t->name) != 0)
        b++;
    Def *f = m->defs;
    while (f && strcmp(f->name, t->name) != 0)
        f = f->next;
    if (b == 5 && f == NULL)
        return say("kurejava: unknown function or program %s", t->name);
    int arity = b == 5 ? f->nparams : b == 4 ? 2 : 1;
    if (t->n != arity)
        return say("kurejava: %s takes %d argument(s), not %d", t->name, arity, t->n);
    Mat **args = calloc(t->n, sizeof *args), *r = NULL;
    int i = 0;
    while (i < t->n && (args[i] = eval(m, d, vals, t->kid[i])) != NULL)
        i++;
    if (i == t->n)
        r = b < 5 ? base(b, args) : callDef(m, f, args);
    for (i = 0; i < t->n; i++)
        matFree(args[i]);
    free(args);
    return r;
}

static Mat *evalNode(Mgr *m, Def *d, Mat **vals, Node *t)
{
    if (t->op == 'n') {
        int i = d ? nameIndex(d, t->name, 0) : -1;
        if (i >= 0)
            return vals[i] ? matCopy(vals[i]) : say("kurejava: %s has no value", t->name);
        Rel *r = *findRel(m, t->name);
        return r ? matCopy(r->mat) : say("kurejava: unknown relation %s", t->name);
    }
    if (t->op == 'c')
        return evalCall(m, d, vals, t);
    Mat *a = eval(m, d, vals, t->kid[0]), *b = NULL, *r = NULL;
    if (a == NULL || (t->n == 2 && (b = eval(m, d, vals, t->kid[1])) == NULL)) {
        matFree(a);
        return NULL;
    }
    if (t->op == '-' && (r = matCopy(a)) != NULL) {
        for (size_t k = 0; k < (size_t)a->rows * a->cols; k++)
            r->bits[k] = !a->bits[k];
    } else if (t->op == '^' && (r = matNew(a->cols, a->rows)) != NULL) {
        for (int i = 0; i < a->rows; i++)
            for (int j = 0; j < a->cols; j++)
                AT(r, j, i) = AT(a, i, j);
    } else if (t->op == '*') {
        if (a->cols != b->rows)
            say("kurejava: sizes don't fit for *: %d columns, %d rows", a->cols, b->rows);
        else if ((r = matNew(a->rows, b->cols)) != NULL)
            for (int i = 0; i < a->rows; i++)
                for (int j = 0; j < a->cols; j++)
                    if (AT(a, i, j))
                        for (int k = 0; k < b->cols; k++)
                            AT(r, i, k) |= AT(b, j, k);
    } else if (t->op == '|' || t->op == '&') {
        if (a->rows != b->rows || a->cols != b->cols)
            say("kurejava: sizes don't fit for %c", t->op);
        else if ((r = matCopy(a)) != NULL)
            for (size_t k = 0; k < (size_t)a->rows * a->cols; k++)
                r->bits[k] = t->op == '|' ? a->bits[k] | b->bits[k] : a->bits[k] & b->bits[k];
    }
    matFree(a);
    matFree(b);
    return r;
}

/* Evaluates t inside d (NULL at the top), whose names have the values vals. */
static Mat *eval(Mgr *m, Def *d, Mat **vals, Node *t)
{
    Mat *r = NULL;
    if (++evalDepth > MAX_EVAL_DEPTH)
        say("kurejava: calls nested too deep");
    else
        r = evalNode(m, d, vals, t);
    evalDepth--;
    return r;
}

/* ---------------------------------------------------------------- JNI */

JNIEXPORT void JNICALL Java_de_ixlara_kurejava_Kurejava_quit(JNIEnv *e, jclass c)
{
    ENTER;
    while (managers)
        mgrFree(&managers);
}

JNIEXPORT void JNICALL Java_de_ixlara_kurejava_Kurejava_init(JNIEnv *e, jclass c)
{
    Java_de_ixlara_kurejava_Kurejava_quit(e, c);
}

JNIEXPORT void JNICALL Java_de_ixlara_kurejava_Kurejava_setDebug(JNIEnv *e, jclass c, jboolean value)
{
    debugMode = value;
}

JNIEXPORT jbyteArray JNICALL Java_de_ixlara_kurejava_Kurejava_initRelManager(JNIEnv *e, jclass c)
{
    ENTER;
    Mgr *m = calloc(1, sizeof *m);
    m->id = ++serial;
    m->next = managers;
    managers = m;
    return handle(m->id, 0);
}

JNIEXPORT void JNICALL Java_de_ixlara_kurejava_Kurejava_quitRelManager(JNIEnv *e, jclass c, jbyteArray hm)
{
    ENTER;
    Mgr *m = mgrOf(hm), **p = &managers;
    while (m && *p != m)
        p = &(*p)->next;
    if (m)
        mgrFree(p);
}

JNIEXPORT jbyteArray JNICALL Java_de_ixlara_kurejava_Kurejava_relationNew(JNIEnv *e, jclass c, jbyteArray hm,
    jstring jname, jint rows, jint columns)
{
    ENTER;
    Mgr *m = mgrOf(hm);
    char *name = m ? str(jname) : NULL;
    Mat *mat = NULL;
    if (name && (rows < 1 || columns < 1))
        say("kurejava: relation %s with %d rows and %d columns", name, rows, columns);
    else if (name)
        mat = matNew(rows, columns);
    jbyteArray h = mat ? handle(m->id, putRel(m, name, mat)->id) : NULL;
    free(name);
    return h;
}

JNIEXPORT jint JNICALL Java_de_ixlara_kurejava_Kurejava_relationExists(JNIEnv *e, jclass c, jbyteArray hm,
    jstring jname)
{
    ENTER;
    Mgr *m = mgrOf(hm);
    char *name = m ? str(jname) : NULL;
    int found = name && *findRel(m, name);
    free(name);
    return found;
}

JNIEXPORT jbyteArray JNICALL Java_de_ixlara_kurejava_Kurejava_relationGet(JNIEnv *e, jclass c, jbyteArray hm,
    jstring jname)
{
    ENTER;
    Mgr *m = mgrOf(hm);
    char *name = m ? str(jname) : NULL;
    Rel *r = name ? *findRel(m, name) : NULL;
    if (name && r == NULL)
        say("kurejava: unknown relation %s", name);
    free(name);
    return r ? handle(m->id, r->id) : NULL;
}

JNIEXPORT jint JNICALL Java_de_ixlara_kurejava_Kurejava_relationDelete(JNIEnv *e, jclass c, jbyteArray hm,
    jbyteArray hr)
{
    ENTER;
    Mgr *m = mgrOf(hm);
    Rel *r = relOf(m, hr);
    if (r == NULL)
        return 1;
    relFree(findRel(m, r->name));
    return 0;
}

JNIEXPORT jint JNICALL Java_de_ixlara_kurejava_Kurejava_relationGetWidth(JNIEnv *e, jclass c, jbyteArray hm,
    jbyteArray hr)
{
    ENTER;
    Rel *r = relOf(mgrOf(hm), hr);
    return r ? r->mat->cols : -1;
}

JNIEXPORT jint JNICALL Java_de_ixlara_kurejava_Kurejava_relationGetHeight(JNIEnv *e, jclass c, jbyteArray hm,
    jbyteArray hr)
{
    ENTER;
    Rel *r = relOf(mgrOf(hm), hr);
    return r ? r->mat->rows : -1;
}

JNIEXPORT jint JNICALL Java_de_ixlara_kurejava_Kurejava_relationGetNumberOfEntries(JNIEnv *e, jclass c,
    jbyteArray hm, jbyteArray hr)
{
    ENTER;
    Rel *r = relOf(mgrOf(hm), hr);
    if (r == NULL)
        return -1;
    int n = 0;
    for (size_t k = 0; k < (size_t)r->mat->rows * r->mat->cols; k++)
        n += r->mat->bits[k];
    return n;
}

/* The cell at 1-based row and column, or NULL when it lies outside the relation. */
static unsigned char *cell(jbyteArray hm, jbyteArray hr, int row, int column)
{
    Rel *r = relOf(mgrOf(hm), hr);
    if (r == NULL)
        return NULL;
    if (row < 1 || row > r->mat->rows || column < 1 || column > r->mat->cols)
        return say("kurejava: cell (%d, %d) outside %s, %d x %d", row, column, r->name,
                   r->mat->rows, r->mat->cols);
    return &AT(r->mat, row - 1, column - 1);
}

JNIEXPORT jint JNICALL Java_de_ixlara_kurejava_Kurejava_relationSetBit(JNIEnv *e, jclass c, jbyteArray hm,
    jbyteArray hr, jint row, jint column)
{
    ENTER;
    unsigned char *bit = cell(hm, hr, row, column);
    return bit ? (*bit = 1) : 0;
}

JNIEXPORT jint JNICALL Java_de_ixlara_kurejava_Kurejava_relationGetBit(JNIEnv *e, jclass c, jbyteArray hm,
    jbyteArray hr, jint row, jint column)
{
    ENTER;
    unsigned char *bit = cell(hm, hr, row, column);
    return bit ? *bit : -1;
}

JNIEXPORT jint JNICALL Java_de_ixlara_kurejava_Kurejava_relationClearBit(JNIEnv *e, jclass c, jbyteArray hm,
    jbyteArray hr, jint row, jint column)
{
    ENTER;
    unsigned char *bit = cell(hm, hr, row, column);
    return bit ? (*bit = 0) : 1;
}

JNIEXPORT jint JNICALL Java_de_ixlara_kurejava_Kurejava_functionNew(JNIEnv *e, jclass c, jbyteArray hm,
    jstring definition)
{
    ENTER;
    Mgr *m = mgrOf(hm);
    char *text = m ? str(definition) : NULL;
    Def *d = text ? parseFunction(text) : NULL;
    free(text);
    return d && define(m, d);
}

static int program(Mgr *m, const char *text)
{
    Def *d = text ? parseProgram(text) : NULL;
    return d && define(m, d) ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_de_ixlara_kurejava_Kurejava_programNew(JNIEnv *e, jclass c, jbyteArray hm,
    jstring programString)
{
    ENTER;
    Mgr *m = mgrOf(hm);
    char *text = m ? str(programString) : NULL;
    int result = program(m, text);
    free(text);
    return result;
}

JNIEXPORT jint JNICALL Java_de_ixlara_kurejava_Kurejava_programFileRead(JNIEnv *e, jclass c, jbyteArray hm,
    jstring fileName)
{
    ENTER;
    Mgr *m = mgrOf(hm);
    char *path = m ? str(fileName) : NULL, *text = NULL;
    FILE *f = path ? fopen(path, "rb") : NULL;
    if (f) {
        size_t len = 0, got;
        text = malloc(4097);
        while (text && (got = fread(text + len, 1, 4096, f)) > 0)
            text = realloc(text, (len += got) + 4097);
        if (text)
            text[len] = '\0';
        fclose(f);
    } else if (path)
        say("kurejava: cannot read program file %s", path);
    int result = program(m, text);
    free(path);
    free(text);
    return result;
}

JNIEXPORT jint JNICALL Java_de_ixlara_kurejava_Kurejava_evaluateTerm(JNIEnv *e, jclass c, jbyteArray hm,
    jstring term, jstring returnRelationName)
{
    ENTER;
    Mgr *m = mgrOf(hm);
    char *text = m ? str(term) : NULL, *name = text ? str(returnRelationName) : NULL;
    Node *t = NULL;
    Mat *result = NULL;
    if (name && debugMode)
        say("kurejava: evaluate %s into %s", text, name);
    if (name && (t = parseTerm(text)) != NULL && (result = eval(m, NULL, NULL, t)) != NULL)
        putRel(m, name, result);
    nodeFree(t);
    free(text);
    free(name);
    return result != NULL;
}
