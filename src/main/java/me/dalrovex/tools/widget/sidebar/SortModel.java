/*
 * Wraps a named entity together with its sort letters. getName delegates to the entity and returns
 * null while no entity is set.
 */
package me.dalrovex.tools.widget.sidebar;

public class SortModel <T extends NameAble> {

    private T entity;
    private String sortLetters;  //显示数据拼音的首字母

    public String getName() {
        return entity==null?null:entity.getName();
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public T getEntity(){
        return  entity;
    }

    public void setEntity(T entity){
        this.entity = entity;
    }
}
