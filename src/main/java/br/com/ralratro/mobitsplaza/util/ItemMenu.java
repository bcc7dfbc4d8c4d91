/*
 * Immutable menu entry holding an area name, closed and open icon resource ids, and a target
 * class. Equality and hashing use only the class's simple name, so entries differing in name or
 * icons count as equal if they share a class, as do classes with the same simple name in different
 * packages.
 */
package br.com.ralratro.mobitsplaza.util;

public class ItemMenu {

    private String nomeDaArea;
    private int iconeMenuFechadoResource, iconeMenuAbertoResource;
    private Class<?> classe;

    public ItemMenu(String nomeDaArea, int iconeMenuFechadoResource, int iconeMenuAbertoResource, Class<?> classe) {
        this.nomeDaArea = nomeDaArea;
        this.iconeMenuFechadoResource = iconeMenuFechadoResource;
        this.iconeMenuAbertoResource = iconeMenuAbertoResource;
        this.classe = classe;
    }

    public String getNomeDaArea() {
        return nomeDaArea;
    }

    public int getIconeMenuFechadoResource() {
        return iconeMenuFechadoResource;
    }

    public int getIconeMenuAbertoResource() {
        return iconeMenuAbertoResource;
    }

    public Class<?> getClasse() {
        return classe;
    }

    /**
     * Matches equals by hashing only the simple name. A null class gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((classe == null) ? 0 : classe.getSimpleName().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ItemMenu other = (ItemMenu) obj;
        if (classe == null) {
            if (other.classe != null)
                return false;
        } else if (other.classe == null || !classe.getSimpleName().equals(other.classe.getSimpleName()))
            return false;
        return true;
    }

}
