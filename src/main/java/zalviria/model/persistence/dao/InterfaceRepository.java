/*
 * Declares lookups of serializable entities by an example entity or by a Long id.
 */
package zalviria.model.persistence.dao;

import java.io.Serializable;
import java.util.List;

public interface InterfaceRepository<T extends Serializable> {

   List<T> findByEntityList(T entity) throws Exception;

   T getEntity(Long id) throws Exception;

}
