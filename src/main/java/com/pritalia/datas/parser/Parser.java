package com.pritalia.datas.parser;

/**
 * Turns a downloaded response into its bean.
 */
public interface Parser<T> {
    /**
     * @return the bean, or null when the content holds none (an error answer)
     */
    T parse(String content) throws Exception;
}
