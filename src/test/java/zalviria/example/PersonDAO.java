package zalviria.example;

import java.util.List;

import javax.persistence.EntityManager;

import zalviria.model.persistence.dao.GenericDAOImpl;
import zalviria.model.persistence.dao.InterfaceRepository;
import zalviria.model.persistence.query.BOSSAQuery;

/**
 * The caller's concrete DAO: it hands GenericDAOImpl its EntityManager, fills
 * InterfaceRepository, and opens the protected finders that it uses.
 */
public class PersonDAO extends GenericDAOImpl<Person> implements InterfaceRepository<Person> {

   /**
    * The caller owns the EntityManager, including its transactions and closing.
    */
   public PersonDAO(EntityManager entityManager) {
      setEntityManager(entityManager);
   }

   /**
    * @return a BOSSAQuery wired to this DAO, with Person as its base entity
    */
   public BOSSAQuery<Person> query() {
      // The query is wired to this DAO and rooted at Person by class name. The criteria finders
      // need both, which a bare BOSSAQuery lacks.
      BOSSAQuery<Person> query = new BOSSAQuery<Person>();
      query.setGenericDAOImpl(this);
      query.addBaseEntity(Person.class.getName());
      return query;
   }

   @Override
   public List<Person> findByEntityList(Person entity) throws Exception {
      // Each call gets a fresh query, so filters from one probe never carry into the next.
      return findByEntityList(entity, query());
   }

   @Override
   public Person getEntity(Long id) throws Exception {
      // A missing id returns null rather than throwing.
      return getEntity(id, Person.class);
   }

   /**
    * This override and the two below only make the inherited protected finders public. Behaviour
    * stays with the superclass.
    */
   @Override
   public List<?> findByNamedQueryListMaxResults(BOSSAQuery<Person> query, int maxResult) throws Exception {
      return super.findByNamedQueryListMaxResults(query, maxResult);
   }

   @Override
   public List<?> findIntervalForNamedQueryList(BOSSAQuery<Person> query, int first, int pageSize) throws Exception {
      return super.findIntervalForNamedQueryList(query, first, pageSize);
   }

   @Override
   public List<Object[]> findByNativeQueryList(String sql) throws Exception {
      return super.findByNativeQueryList(sql);
   }

}
