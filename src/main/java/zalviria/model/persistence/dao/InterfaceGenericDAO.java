/*
 * Declares generic persistence operations for a serializable entity type: saving, updating and
 * deleting one entity or a list, and reading the rows of a class in full, by selected attributes,
 * by page or as a count.
 */
package zalviria.model.persistence.dao;

import java.io.Serializable;
import java.util.List;

public interface InterfaceGenericDAO<T extends Serializable> {

   T save(T entity) throws Exception;
   
   List<T> saveEntities(List<T> entities) throws Exception;

   T update(T entity) throws Exception;

   void delete(T entity) throws Exception;
   
   void deleteEntities(List<T> entities) throws Exception;

   List<T> getEntities(Class<?> referencedClass) throws Exception;

   List<T> getEntities(Class<?> referencedClass, List<String> attributesSelected) throws Exception;

   List<T> getEntities(Class<?> referencedClass, int firstresult, int maxresults) throws Exception;

   Long getEntitiesCOUNT(Class<?> referencedClass) throws Exception;

}
