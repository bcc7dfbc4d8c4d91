/*
 * Inherits the filter screen unchanged and adds no members of its own.
 */
package br.com.ralratro.mobitsplaza;

public class ListarFiltrosDaPlantaActivityLand extends ListarFiltrosDaPlantaActivity
{
}
