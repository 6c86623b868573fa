/*
 * Drives PersonDAO through every job once in one EntityManager. It saves three people, runs the
 * read-only finders, then updates, then deletes, and prints one numbered line for each job. The
 * numbers follow the jobs' order in a list, not the run order, so the update and delete lines,
 * numbered 2 and 3, appear last. After each commit the EntityManager is cleared, so later reads
 * come from the database and the saved objects become detached. The factory is closed in the
 * finally block whether or not a job fails.
 */
package zalviria.example;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import zalviria.constants.Constants;
import zalviria.model.persistence.query.BOSSAQuery;
import zalviria.util.ObjectUtil;

/**
 * Runs each job of Back end once, as a caller does, against the MariaDB of the
 * persistence unit "backend", and prints its result, a line a job.
 */
public class Example {

   public static void main(String[] args) throws Exception {
      EntityManagerFactory factory = Persistence.createEntityManagerFactory("backend");
      EntityManager entityManager = factory.createEntityManager();
      PersonDAO dao = new PersonDAO(entityManager);
      // Carla shares this City object, so Lisboa is stored once; saving a person also inserts its
      // new city through Person's cascade.
      City lisboa = new City("Lisboa");
      Person ana = new Person("Ana", date("1990-01-15"), lisboa);
      List<Person> others = Arrays.asList(new Person("Bruno", date("1985-06-30"), new City("Porto")),
            new Person("Carla", date("2000-12-25"), lisboa));

      try {
         entityManager.getTransaction().begin();
         dao.save(ana);
         dao.saveEntities(others);
         entityManager.getTransaction().commit();
         entityManager.clear();
         System.out.println("1 save, saveEntities: ids " + ana.getId() + ", " + others.get(0).getId() + ", " + others.get(1).getId());

         System.out.println("4 getEntities: " + dao.getEntities(Person.class));
         // Ordering by city, then by name descending, gives Lisboa's Carla and Ana before Porto's
         // Bruno.
         System.out.println("5 getEntities by city, name DESC: " + dao.getEntities(Person.class, Arrays.asList("city", "name DESC")));
         try {
            // The order item with a semicolon is refused with IllegalArgumentException; catching
            // it lets the run go on.
            dao.getEntities(Person.class, Arrays.asList("name; DROP TABLE Person"));
         } catch (IllegalArgumentException e) {
            System.out.println("5 refused: " + e.getMessage());
         }
         // The position is 1-based, so two rows starting at row 2 give Bruno and Carla.
         System.out.println("6 getEntities page 2, size 2: " + dao.getEntities(Person.class, 2, 2));
         System.out.println("7 getEntitiesCOUNT: " + dao.getEntitiesCOUNT(Person.class));
         System.out.println("8 getEntity(" + ana.getId() + "): " + dao.getEntity(ana.getId()));

         BOSSAQuery<Person> named = new BOSSAQuery<Person>();
         named.addNamedQuery("Person.byName");
         // Binds 'r' to the :name parameter of Person.byName with wildcards on both sides, which
         // matches Bruno and Carla; the finders below take the first match, at most one match, and
         // the second match.
         named.addFilterNamedQuery("name", "r", Constants.OPERATION_LIKE_WILDCARD_BOTH);
         System.out.println("9 named query, name like %r%: " + dao.findByNamedQueryList(named) + ", first " + dao.findByNamedQuery(named)
               + ", max 1 " + dao.findByNamedQueryListMaxResults(named, 1) + ", page 2 size 1 " + dao.findIntervalForNamedQueryList(named, 2, 1));

         System.out.println("10 native SQL: " + rows(dao.findByNativeQueryList("SELECT name, birth FROM Person ORDER BY id")));

         BOSSAQuery<Person> query = dao.query();
         // Porto by city name OR a birth matching the dd/MM/yyyy text keeps Bruno and Carla,
         // printed as Carla, Bruno by name descending.
         query.addQuery(query.groupFilterOR(query.addFilter("city.name", "Porto", Constants.OPERATION_EQUAL),
               query.addFilter("birth", "25/12/2000", Constants.OPERATION_LIKE_WILDCARD_BOTH)));
         query.addOrderBy("name", false);
         System.out.println("11 criteria, city Porto or born 25/12/2000, name DESC: " + dao.findByFilterList(query));
         query.adicionarMaxResult(1);
         System.out.println("12 criteria first: " + dao.findByFilter(query));
         System.out.println("13 criteria page 2, size 1: " + dao.findByFilterListInterval(query, 2, 1));
         System.out.println("14 criteria count: " + dao.findByFilterCOUNT(query));

         BOSSAQuery<Person> grouped = dao.query();
         grouped.addQuery(grouped.addFilter("birth", new Date[] { date("1980-01-01"), date("2010-01-01") }, Constants.OPERATION_BETWEEN));
         // Counts ids per city group, over a birth range that covers all three people.
         grouped.setCampoCOUNT("id");
         grouped.addGroupBy("city");
         System.out.println("15 count by city: " + rows(dao.findByFilterListCOUNT(grouped)) + ", first group "
               + rows(dao.findByFiltroListCOUNTInterval(grouped, 0, 1)));

         // The example has only an unsaved city, so people match by that city's name: Ana and
         // Carla.
         System.out.println("16 by example, city Lisboa: " + dao.findByEntityList(new Person(null, null, new City("Lisboa"))));
         // The empty braces make an anonymous subclass; the name printed is still Person's.
         System.out.println("17 entity of a PersonDAO subclass: " + ObjectUtil.getCanonicalNameForTypeGenerics(new PersonDAO(entityManager) {}.getClass()));

         entityManager.getTransaction().begin();
         // The clear above detached ana, so update merges the changed copy; the clear after commit
         // makes getEntity read the stored name.
         ana.setName("Ana Maria");
         dao.update(ana);
         entityManager.getTransaction().commit();
         entityManager.clear();
         System.out.println("2 update: " + dao.getEntity(ana.getId()));

         entityManager.getTransaction().begin();
         // Both removals act on detached objects; the count after them prints 0 once all three
         // rows are gone.
         dao.delete(ana);
         dao.deleteEntities(others);
         entityManager.getTransaction().commit();
         System.out.println("3 delete, deleteEntities: " + dao.getEntitiesCOUNT(Person.class) + " left");
      } catch (Exception e) {
         throw e;
      } finally {
         factory.close();
      }
   }

   static Date date(String text) throws Exception {
      return new SimpleDateFormat("yyyy-MM-dd").parse(text);
   }

   /**
    * Each row must be an Object[], as native and multi-column results are; any other row fails the
    * cast.
    */
   static List<String> rows(List<?> rows) {
      return rows.stream().map(row -> Arrays.toString((Object[]) row)).collect(Collectors.toList());
   }

}
